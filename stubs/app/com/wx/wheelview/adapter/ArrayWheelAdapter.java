// Small working replacement, written for this project, of the com.wx.wheelview library's
// ArrayWheelAdapter: makes one TextView row per item; the row of the WheelView's current
// position is highlighted.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float d = context.getResources().getDisplayMetrics().density;
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, (int) (10 * d), 0, (int) (10 * d));
        tv.setText(String.valueOf(data.get(position)));
        boolean selected = parent instanceof WheelView
                && ((WheelView) parent).getCurrentPosition() == position;
        tv.setTextSize(selected ? 20 : 16);
        tv.setTextColor(selected ? Color.parseColor("#33B5E5") : Color.GRAY);
        return tv;
    }
}
