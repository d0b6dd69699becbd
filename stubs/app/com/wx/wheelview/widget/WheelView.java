// Small working replacement, written for this project, of the com.wx.wheelview library's
// WheelView: a vertical list picker; tapping a row selects it and highlights it.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {
    /** Look of the wheel; only one look is drawn, so the skin is accepted and ignored. */
    public enum Skin { Holo }

    private ArrayWheelAdapter<T> wheelAdapter;
    private int current;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
    }

    public void setWheelData(List<T> list) {
        if (wheelAdapter != null) wheelAdapter.setData(list);
    }

    @Override
    public void setSelection(int position) {
        current = position;
        super.setSelection(position);
        invalidateViews();
    }

    public int getCurrentPosition() {
        return current;
    }
}
