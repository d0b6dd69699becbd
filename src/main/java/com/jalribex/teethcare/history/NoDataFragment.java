package com.jalribex.teethcare.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalribex.teethcare.R;

/**
 * The "no records that day" child of HistoryFragment. It only inflates its layout and holds no
 * data or logic.
 */
public class NoDataFragment extends Fragment {

    /**
     * The fragment manager attaches the view, so the inflater must not attach it to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history_data, container, false);
    }
}
