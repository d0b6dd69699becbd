/*
 * Shows one day's brushing records as pages in a ViewPager. The day can be set before or after the
 * view is built. getViews defaults the day to today if it is unset and then renders, while setDate
 * re-renders only once the pager exists. Each render queries the database for that day and
 * installs a new adapter over the result.
 */
package com.jalribex.teethcare.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.adapter.MyPagerAdapter;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.utils.DBHelper;

import java.util.Calendar;
import java.util.List;

public class RealtimeDataFragment extends Fragment {

    MyPagerAdapter adapter = null;
    ViewPager vp;
    Calendar c;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_realtime_data, container, false);
        getViews(v);
        return v;
    }

    /**
     * If called before the view exists, only the date is stored, and getViews then shows that day.
     */
    public void setDate(Calendar calendar) {
        c = calendar;
        if (vp != null)
            reenderData();
    }

    private void getViews(View view) {
        vp = (ViewPager) view.findViewById(R.id.frag_realtimeData_vp);
        if (c == null)
            c = Calendar.getInstance();
        reenderData();
    }

    private void reenderData() {
        List<BrushingRecord> list = DBHelper.getDbHelper(getContext()).queryBrushRecordByDay(c);
        // Each render replaces the old adapter with a new one rather than updating its list.
        adapter = new MyPagerAdapter(getContext(), list);
        vp.setAdapter(adapter);
    }

}
