/*
 * Builds the dashboard tab. getViews binds the views and fills name-independent header data from
 * Common.userInfo; onCreateView then averages this year's brushing records from DBHelper into
 * duration, daily frequency and surface coverage. A receiver registered on the host activity
 * handles the BLE service-discovered and disconnected actions, switches the connect icon and reads
 * and clears the static MainActivity.mDevice, which getViews and onClick also consult. Tapping the
 * connect icon while a device is held sets isManuallyDisconnected before MainActivity.connect
 * runs, so the receiver skips its error toast for that disconnect. Other tiles open analysis
 * screens.
 */
package com.jalribex.teethcare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.MyCircleHeadView;
import com.jalribex.teethcare.utils.Util;

import java.util.Calendar;
import java.util.List;

public class DashBoardFragment extends Fragment implements View.OnClickListener {
    TextView tv_name, tv_points, tv_level, tv_surfacePercent, tv_durationMins, tv_duration_seconds, tv_frequencyDay;
    ImageView iv_connect, iv_portrait, iv_level;
    RelativeLayout rl_duration, rl_frequency, rl_surface, rl_more;
    ProgressBar mProgressBar;
    /**
     * Set by onClick when the icon is tapped while a device is held, and cleared by the next
     * disconnect broadcast.
     */
    boolean isManuallyDisconnected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Must run first, since the name and statistics below write into views that getViews looks
        // up.
        getViews(v);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");

        tv_name.setText(Common.userInfo.getNickName());
        Calendar c = Calendar.getInstance();
        // The per-day grouped list feeds only the frequency figure; the plain list feeds the
        // duration and coverage averages.
        List<BrushingRecord> list_year_groupByDay = DBHelper.getDbHelper(getContext()).queryBrushRecordGroupByYearDay(c.get(Calendar.YEAR), 1);
        List<BrushingRecord> list_year = DBHelper.getDbHelper(getContext()).queryBrushRecordByYear(c.get(Calendar.YEAR), 1);
        // All three start as sums and become averages below; with no records they stay 0.
        int percentCount = 0, count_duration = 0, count_frequency = 0;
        for (BrushingRecord record : list_year) {
            count_duration += record.getTotalTime();
        }
        for (BrushingRecord record : list_year) {
            percentCount += record.getPercent();
        }
        for (BrushingRecord record : list_year_groupByDay) {
            count_frequency += record.getCount();
        }
        // The size guards avoid dividing by zero. Duration and percent are rounded means per
        // record, so times of 120, 150 and 180 s average to 150. Frequency uses integer division,
        // so day counts 2, 3 and 2 give 7 / 3 = 2.
        if(list_year.size()!=0)
            percentCount = Math.round(percentCount/(float)list_year.size());
        if(list_year.size()!=0)
            count_duration = Math.round(count_duration/(float)list_year.size());
        if(list_year_groupByDay.size()!=0)
            count_frequency = count_frequency/list_year_groupByDay.size();

        // The seconds are split into minutes and a remainder: 150 s shows 2, and 30 is passed to
        // Util.concateZero.
        tv_durationMins.setText(count_duration / 60 + "");
        tv_duration_seconds.setText(Util.concateZero(count_duration % 60));
        tv_frequencyDay.setText(count_frequency + "");
        tv_surfacePercent.setText(percentCount + "%");
        // The bar never drops below half: a 30% average shows 30% in the text but draws the bar at
        // 50.
        if(percentCount<50) mProgressBar.setProgress(50);
        else mProgressBar.setProgress(percentCount);
        mProgressBar.invalidate();

        // Registered on the host activity and unregistered from that same activity in onDestroy.
        getActivity().registerReceiver(receiver, filter);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Reacts only to the two actions added to the filter in onCreateView.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_connect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_connect_little));
                        //                    在连接后同步客户端时间
                        (((MainActivity) getActivity())).handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.mDevice != null)
                                    MainActivity.mDevice.syncTime(Calendar.getInstance());
                            }
                        }, 500);
                    }
                });

            } else if ("com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
//                如果实在MainActivity中手动断开的，则不Toast错误信息
                if (isManuallyDisconnected) {
                    // This is a one-shot flag, cleared on the first disconnect it covers. Either
                    // way the icon is reset and mDevice cleared; a dropped link is also released.
                    isManuallyDisconnected = false;
                    iv_connect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_disconnect_little));
                    MainActivity.mDevice = null;
                } else {
                    // Unexpected drop: show the error, then have the held device disconnect before
                    // the static reference is cleared.
                    Toast.makeText(context, R.string.strings20, Toast.LENGTH_SHORT).show();
                    iv_connect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_disconnect_little));
                    if (MainActivity.mDevice != null)
                        MainActivity.mDevice.disconnectedDevice();
                    MainActivity.mDevice = null;
                }
            }
        }
    };

    /**
     * Besides binding views, it fills the header with points, the level badge, a circular portrait
     * when a head path is set, and the disconnected icon when no device is held.
     */
    private void getViews(View v) {
        mProgressBar = (ProgressBar) v.findViewById(R.id.dash_progressbar_percent);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setMax(100);

        tv_surfacePercent = (TextView) v.findViewById(R.id.dash_tv_surfacePercent);
        tv_durationMins = (TextView) v.findViewById(R.id.dash_tv_durationMins);
        tv_duration_seconds = (TextView) v.findViewById(R.id.dash_tv_durationSeconds);
        tv_frequencyDay = (TextView) v.findViewById(R.id.dash_tv_frequency);

        rl_duration = (RelativeLayout) v.findViewById(R.id.dash_rl_duration);
        rl_duration.setOnClickListener(this);
        rl_frequency = (RelativeLayout) v.findViewById(R.id.dash_rl_frequency);
        rl_frequency.setOnClickListener(this);
        rl_surface = (RelativeLayout) v.findViewById(R.id.dash_rl_surface);
        rl_surface.setOnClickListener(this);

        iv_connect = (ImageView) v.findViewById(R.id.dash_iv_connect);
        iv_portrait = (ImageView) v.findViewById(R.id.dash_iv_portrait);
        tv_level = (TextView) v.findViewById(R.id.dash_tv_level);
        tv_name = (TextView) v.findViewById(R.id.dash_tv_name);
        tv_points = (TextView) v.findViewById(R.id.dash_tv_points);
        iv_level = (ImageView) v.findViewById(R.id.dash_iv_level);
        rl_more = (RelativeLayout) v.findViewById(R.id.dash_rl_more);
        rl_more.setOnClickListener(this);
        iv_connect = (ImageView) v.findViewById(R.id.dash_iv_connect);
        iv_connect.setOnClickListener(this);
        int score = Common.userInfo.getScore();
        tv_points.setText(score + "");
        // Each bound is exclusive: 99 is LV.1, 150 is LV.2, 2000 is LV.6, and 20000 or more is
        // LV.9.
        if (score < 100) {
            tv_level.setText("Points/LV.1");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level1));
        } else if (score < 200) {
            tv_level.setText("Points/LV.2");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level2));
        } else if (score < 500) {
            tv_level.setText("Points/LV.3");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level3));
        } else if (score < 1000) {
            tv_level.setText("Points/LV.4");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level4));
        } else if (score < 2000) {
            tv_level.setText("Points/LV.5");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level5));
        } else if (score < 5000) {
            tv_level.setText("Points/LV.6");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level6));
        } else if (score < 10000) {
            tv_level.setText("Points/LV.7");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level7));
        } else if (score < 20000) {
            tv_level.setText("Points/LV.8");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level8));
        } else if (score >= 20000) {
            tv_level.setText("Points/LV.9");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level9));
        }
        if (!TextUtils.isEmpty(Common.userInfo.getHeadUrl())) {
            // The head URL is decoded as a local file path into the bitmap that MyCircleHeadView
            // draws.
            Bitmap bitmap = BitmapFactory.decodeFile(Common.userInfo.getHeadUrl());
            iv_portrait.setImageDrawable(new MyCircleHeadView(bitmap));
        }
        // Only the disconnected icon is set here; the connected icon comes from the
        // service-discovered broadcast.
        if (MainActivity.mDevice == null)
            iv_connect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_disconnect_little));
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by identity against the views bound in getViews.
        if (v == rl_more) {
            Intent intent = new Intent(getContext(), PointsLevelActivity.class);
            startActivity(intent);
        } else if (v == iv_connect) {
//            如果在连接则为手动断开的
            if (MainActivity.mDevice != null)
                isManuallyDisconnected = true;
            ((MainActivity) getActivity()).connect();
        } else if (v == rl_duration) {
            Intent intent = new Intent(getContext(), DurationAnalysisActivity.class);
            startActivity(intent);
        } else if (v == rl_frequency) {
            Intent intent = new Intent(getContext(), FrequencyAnalysisActivity.class);
            startActivity(intent);
        } else if (v == rl_surface) {
            Intent intent = new Intent(getContext(), SurfaceAnalysisActivity.class);
            startActivity(intent);
        }
    }
}
