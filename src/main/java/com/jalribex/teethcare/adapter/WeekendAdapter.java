/*
 * Shows the weekday names from weekarray2 as checkable rows and tracks which day indexes 0 to 6
 * are checked. The constructor and setPostion seed the checked map from a list of indexes.
 * Checkbox listeners write user changes back into the map, and getCheckItem reads the map back as
 * a sorted index list.
 */
package com.jalribex.teethcare.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalribex.teethcare.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Entries exist only for keys 0 to 6, so weekarray2 needs at most seven items or getView
     * unboxes a missing entry.
     */
    private HashMap<Integer,Boolean> hashMap;
    private String[] weekarray;//用于存放字符串资源
    public WeekendAdapter(Context mContext, ArrayList<Integer> postions) {
        inflater = LayoutInflater.from(mContext);
        weekarray=mContext.getResources().getStringArray(R.array.weekarray2);
        hashMap = new HashMap<Integer, Boolean>();
        //初始化字典
        for (int i = 0; i < 7; i++) {
            if(postions.contains(i)){
                hashMap.put(i, true);
            }else{
                hashMap.put(i, false);
            }

        }
    }
    @Override
    public int getCount() {
        return weekarray.length;
    }

    @Override
    public String getItem(int position) {
        return weekarray[position];
    }

    /**
     * Replaces every day's state, so indexes left out of the list are unchecked; the list is then
     * redrawn.
     */
    public void setPostion(ArrayList<Integer> postion){
        for (int i = 0; i < 7; i++) {
            if(postion.contains(i)){
                hashMap.put(i,true);
            }else{
                hashMap.put(i,false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns checked indexes in ascending order, such as [1, 3] for the second and fourth days.
     */
    public ArrayList<Integer> getCheckItem(){
        ArrayList<Integer> lists=new ArrayList<>();
        //获取被选择的Item
        for(int i=0;i<7;i++){
            if(hashMap.get(i)){
                lists.add(i);
            }
        }
        return lists;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.weekenditem, null);
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkBox_week_item);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_week_item);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(weekarray[position]);
        // The listener is replaced before setChecked so that restoring a recycled row writes this
        // position's own value, not into the entry of the row's previous position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hashMap.put(position, isChecked);
            }
        });
        holder.checkBox.setChecked(hashMap.get(position));

        return convertView;
    }

    class ViewHolder {
        public TextView tv;
        public AppCompatCheckBox checkBox;
    }

}
