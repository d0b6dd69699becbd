/*
 * Shows the brushing history for one day by switching between two child fragments, one for a day
 * with no records and one for a day with records. displayData queries DBHelper for the day and
 * leaves exactly one child visible. Tapping the date opens DatePickerActivity with selected_date,
 * and the picked day comes back through onActivityResult, which updates the label and the display.
 * onHiddenChanged redraws from selected_date each time the fragment is shown again.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalribex.teethcare.history.NoDataFragment;
import com.jalribex.teethcare.history.RealtimeDataFragment;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.Util;

import java.util.Calendar;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    FrameLayout fl_container;
    /**
     * Created along with this fragment, but getViews swaps in the restored instances when the
     * child manager already holds children.
     */
    NoDataFragment frag_nodata = new NoDataFragment();
    RealtimeDataFragment frag_realtime = new RealtimeDataFragment();
    /**
     * Set to whichever child displayData showed last.
     */
    Fragment previous_fragment;
    TextView tv_date;

    /**
     * The day that the label and the display refer to; it starts as now and is replaced by a
     * picker result or by setSelected_date.
     */
    Calendar selected_date;

    private static final int REQ_DATE_PICKER = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        selected_date = Calendar.getInstance();

        getViews(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_DATE_PICKER && resultCode == Activity.RESULT_OK) {
            // The picker returns the day as a serialized Calendar under the same key that onClick
            // sends.
            Calendar c = (Calendar) data.getSerializableExtra("date");
            // A clone keeps selected_date separate from the instance passed to displayData and on
            // to the realtime fragment.
            selected_date = (Calendar) c.clone();
            Calendar today = Calendar.getInstance();
            // A result on today's calendar day shows the strings16 text instead of a formatted
            // date.
            if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    c.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                    c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                tv_date.setText(R.string.strings16);
            } else
                tv_date.setText(Util.FormDateTimeString2(c));
            displayData(c);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getViews(View view) {

        // Adds the two children only when none exist. Otherwise a recreated view would add
        // duplicates to the container, and after a restore the fields take the restored children.
        if (getChildFragmentManager().getFragments().size() == 0) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.history_fl_container, frag_nodata);
            ft.hide(frag_nodata);
            ft.add(R.id.history_fl_container, frag_realtime);
            ft.hide(frag_realtime);
            ft.commit();
        } else {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof NoDataFragment)
                    frag_nodata = (NoDataFragment) f;
                else if (f instanceof RealtimeDataFragment)
                    frag_realtime = (RealtimeDataFragment) f;
            }
        }

        tv_date = (TextView) view.findViewById(R.id.history_tv_date);
        tv_date.setOnClickListener(this);

        Calendar c = Calendar.getInstance();
        // The first display is for today, matching the freshly set selected_date. Its transaction
        // is queued after the add above, so both children exist when it runs.
        displayData(c);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshing on every show picks up records stored while the fragment was hidden.
        if (!hidden) {
            Calendar today = Calendar.getInstance();
            if (selected_date.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    selected_date.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                    selected_date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                tv_date.setText(R.string.strings16);
            } else
                tv_date.setText(Util.FormDateTimeString2(selected_date));
            displayData(selected_date);
        }
    }

    /**
     * Keeps the caller's instance without copying and does not redraw; the new day appears the
     * next time onHiddenChanged runs with hidden false.
     */
    public void setSelected_date(Calendar selected_date) {
        this.selected_date = selected_date;
    }

    private void displayData(Calendar c) {
        // Both children are hidden before one is shown, so exactly one stays visible whatever was
        // shown before.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        List<BrushingRecord> list = DBHelper.getDbHelper(getContext()).queryBrushRecordByDay(c);
        if (list.size() == 0) {
            previous_fragment = frag_nodata;
            ft.hide(frag_nodata);
            ft.hide(frag_realtime);
            ft.show(frag_nodata);
            ft.commit();
        } else {
            previous_fragment = frag_realtime;
            // The date is handed over before the transaction commits.
            frag_realtime.setDate(c);
            ft.hide(frag_nodata);
            ft.hide(frag_realtime);
            ft.show(frag_realtime);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_date) {
            Intent intent = new Intent(getContext(), DatePickerActivity.class);
            // Calendar is Serializable, so it travels as an extra and comes back under the same
            // key.
            intent.putExtra("date", selected_date);
            startActivityForResult(intent, REQ_DATE_PICKER);
        }
    }

}
