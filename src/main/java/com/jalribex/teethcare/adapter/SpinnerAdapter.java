package com.jalribex.teethcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter over a string array. Each row, closed or dropped down, inflates the given
 * layout and shows its item in the view with id android.R.id.text1, or in the row itself when the
 * row is a TextView.
 */
public class SpinnerAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final int mLayoutId;
    private final String[] mItems;

    public SpinnerAdapter(Context context, int layoutId, String[] items) {
        this.mInflater = LayoutInflater.from(context);
        this.mLayoutId = layoutId;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null array is shown as an empty spinner.
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // position must be below getCount(), because the array is indexed directly.
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and the text below is set on every call.
        View view = convertView;
        if (view == null)
            view = mInflater.inflate(mLayoutId, parent, false);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // This covers layouts whose root is a TextView without the text1 id.
        if (tv == null && view instanceof TextView)
            tv = (TextView) view;
        // A row with no TextView is returned without text.
        if (tv != null)
            tv.setText(mItems[position]);
        return view;
    }
}
