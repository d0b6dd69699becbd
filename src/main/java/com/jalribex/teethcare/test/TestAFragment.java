/*
 * Logs its lifecycle callbacks at error level under the tag "Test", each prefixed with "A.", so
 * the order in which the activity's add, attach, detach, hide, show, remove and replace calls
 * reach this fragment can be read from the log.
 */
package com.jalribex.teethcare.test;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalribex.teethcare.R;

public class TestAFragment extends Fragment {


    public TestAFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("Test", "A.onCreateView()");
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Test", "A.onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("Test", "A.onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Test", "A.onDestroy()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Test", "A.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Test", "A.onStop()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs only that visibility changed and leaves out the hidden flag, so hide and show
        // produce the same line.
        Log.e("Test", "A.onHiddenChanged()");
    }
}
