/*
 * Mirrors TestAFragment with a "B." log prefix and its own layout; in the activity shown it enters
 * the container only through the replace button, so its lines trace what replace does alongside
 * A's.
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

public class TestBFragment extends Fragment {

    public TestBFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("Test", "B.onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_test_b, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Test", "B.onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("Test", "B.onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Test", "B.onDestroy()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Test", "B.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Test", "B.onStop()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs only that visibility changed and leaves out the hidden flag, so hide and show look
        // identical in the log.
        Log.e("Test", "B.onHiddenChanged()");
    }
}
