/*
 * Lists four reminder slots, each with an on/off switch, a time and a weekday label, plus a master
 * switch that governs all of them. onStart reloads every value from the shared user info each time
 * the screen is shown, so changes made in NotificationSettingActivity appear on return. Tapping a
 * row opens that activity with the slot number, 1 to 4. Switch changes are written back to the
 * shared user info and saved right away. Turning the master switch off also switches off and
 * disables every slot.
 */
package com.jalribex.teethcare.settingpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.customviews.ShSwitchView;
import com.jalribex.teethcare.services.Common;

public class NotificationManagerActivity extends BaseActivity implements
        View.OnClickListener, ShSwitchView.OnSwitchStateChangeListener {

    ImageView iv_back;
    /**
     * Row rl1, switch sv1 and the labels tv_time1 and tv_dayOfWeek1 make up the same reminder
     * slot, and likewise for numbers 2 to 4.
     */
    RelativeLayout rl1, rl2, rl3, rl4;
    /**
     * sv_sync is the master switch, backed by the drinking-notification flag; sv1 to sv4 are
     * backed by the four per-slot clock switch flags.
     */
    ShSwitchView sv1, sv2, sv3, sv4, sv_sync;
    TextView tv_time1, tv_time2, tv_time3, tv_time4; // time
    TextView tv_dayOfWeek1, tv_dayOfWeek2, tv_dayOfWeek3, tv_dayOfWeek4; // daysOfWeek

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        getViews();
    }

    /**
     * 得到布局中的相应的控件，并设置监听器
     */
    private void getViews() {
        rl1 = (RelativeLayout) findViewById(R.id.notificationmanager_rl1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.notificationmanager_rl2);
        rl2.setOnClickListener(this);
        rl3 = (RelativeLayout) findViewById(R.id.notificationmanager_rl3);
        rl3.setOnClickListener(this);
        rl4 = (RelativeLayout) findViewById(R.id.notificationmanager_rl4);
        rl4.setOnClickListener(this);
        sv1 = (ShSwitchView) findViewById(R.id.notificationManager_sv1);
        sv2 = (ShSwitchView) findViewById(R.id.notificationManager_sv2);
        sv3 = (ShSwitchView) findViewById(R.id.notificationManager_sv3);
        sv4 = (ShSwitchView) findViewById(R.id.notificationManager_sv4);
        sv_sync = (ShSwitchView) findViewById(R.id.notificationManager_sv_sync);
        sv1.setOnSwitchStateChangeListener(this);
        sv2.setOnSwitchStateChangeListener(this);
        sv3.setOnSwitchStateChangeListener(this);
        sv4.setOnSwitchStateChangeListener(this);
        sv_sync.setOnSwitchStateChangeListener(this);
        iv_back = (ImageView) findViewById(R.id.personalInfo_iv_back);
        iv_back.setOnClickListener(this);
        // time
        tv_time1 = (TextView) findViewById(R.id.notificationManager_tv_time1);
        tv_time2 = (TextView) findViewById(R.id.notificationManager_tv_time2);
        tv_time3 = (TextView) findViewById(R.id.notificationManager_tv_time3);
        tv_time4 = (TextView) findViewById(R.id.notificationManager_tv_time4);
        // daysOfWeek
        tv_dayOfWeek1 = (TextView) findViewById(R.id.notificationManager_tv_daysOfWeek1);
        tv_dayOfWeek2 = (TextView) findViewById(R.id.notificationManager_tv_daysOfWeek2);
        tv_dayOfWeek3 = (TextView) findViewById(R.id.notificationManager_tv_daysOfWeek3);
        tv_dayOfWeek4 = (TextView) findViewById(R.id.notificationManager_tv_daysOfWeek4);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        } else if (v == rl1) {
            Intent intent = new Intent(getApplicationContext(),
                    NotificationSettingActivity.class);
            // The int extra 'id' tells NotificationSettingActivity which of the four slots to
            // edit, matching the row clicked.
            intent.putExtra("id", 1);
            startActivity(intent);
        } else if (v == rl2) {
            Intent intent = new Intent(getApplicationContext(),
                    NotificationSettingActivity.class);
            intent.putExtra("id", 2);
            startActivity(intent);
        } else if (v == rl3) {
            Intent intent = new Intent(getApplicationContext(),
                    NotificationSettingActivity.class);
            intent.putExtra("id", 3);
            startActivity(intent);
        } else if (v == rl4) {
            Intent intent = new Intent(getApplicationContext(),
                    NotificationSettingActivity.class);
            intent.putExtra("id", 4);
            startActivity(intent);
        }
    }

    /**
     * 根据daysofweek获得相应的唤醒日期描述
     */
    private String getDaysOfWeekString(int daysOfWeek) {
        StringBuilder builder = new StringBuilder();
        // Zero means no day is chosen and returns an empty label without reading the resource
        // array.
        if (daysOfWeek == 0) {
            return "";
        }

        // Each of bits 0 to 6 picks the array entry with the same index, so weekarray2 needs at
        // least seven entries; higher bits are ignored.
        String[] weeksStr = getResources().getStringArray(R.array.weekarray2);

        // Days are added in bit order, each followed by a space except the one for bit 6. For
        // example, 0x05 gives entry 0, a space, entry 2 and a trailing space, and 0x41 gives entry
        // 0, a space, then entry 6.
        if ((daysOfWeek & 1) != 0) {
            builder.append(weeksStr[0] + " ");
        }
        if ((daysOfWeek & 2) != 0) {
            builder.append(weeksStr[1] + " ");
        }
        if ((daysOfWeek & 4) != 0) {
            builder.append(weeksStr[2] + " ");
        }
        if ((daysOfWeek & 8) != 0) {
            builder.append(weeksStr[3] + " ");
        }
        if ((daysOfWeek & 0x10) != 0) {
            builder.append(weeksStr[4] + " ");
        }
        if ((daysOfWeek & 0x20) != 0) {
            builder.append(weeksStr[5] + " ");
        }
        if ((daysOfWeek & 0x40) != 0) {
            builder.append(weeksStr[6]);
        }
        return builder.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With the master flag off, all four switches and rows are disabled so no slot can be
        // changed. With it on, only sv_sync is set, and the enabled state of the other controls is
        // left as it stands.
        if (Common.userInfo.getDrinkingNotification())
            sv_sync.setOn(true);
        else {
            sv_sync.setOn(false);
            sv1.setEnabled(false);
            sv2.setEnabled(false);
            sv3.setEnabled(false);
            sv4.setEnabled(false);
            rl1.setEnabled(false);
            rl2.setEnabled(false);
            rl3.setEnabled(false);
            rl4.setEnabled(false);
        }
        // A true flag turns the switch on; a false flag leaves the switch as it is.
        if (Common.userInfo.isClockSwitch1())
            sv1.setOn(true);
        // An empty or null stored time leaves the label's layout text in place.
        if (!TextUtils.isEmpty(Common.userInfo.getClockTime1()))
            tv_time1.setText(Common.userInfo.getClockTime1());
        // The weekday label is always rewritten, and it becomes empty when the stored mask is 0.
        tv_dayOfWeek1.setText(getDaysOfWeekString(Common.userInfo
                .getClockDayOfWeek1()));

        if (Common.userInfo.isClockSwitch2())
            sv2.setOn(true);
        if (!TextUtils.isEmpty(Common.userInfo.getClockTime2()))
            tv_time2.setText(Common.userInfo.getClockTime2());
        tv_dayOfWeek2.setText(getDaysOfWeekString(Common.userInfo
                .getClockDayOfWeek2()));

        if (Common.userInfo.isClockSwitch3())
            sv3.setOn(true);
        if (!TextUtils.isEmpty(Common.userInfo.getClockTime3()))
            tv_time3.setText(Common.userInfo.getClockTime3());
        tv_dayOfWeek3.setText(getDaysOfWeekString(Common.userInfo
                .getClockDayOfWeek3()));

        if (Common.userInfo.isClockSwitch4())
            sv4.setOn(true);
        if (!TextUtils.isEmpty(Common.userInfo.getClockTime4()))
            tv_time4.setText(Common.userInfo.getClockTime4());
        tv_dayOfWeek4.setText(getDaysOfWeekString(Common.userInfo
                .getClockDayOfWeek4()));
    }

    @Override
    public void onSwitchStateChange(View view, boolean isOn) {
        // Each slot switch updates only its own flag; the save at the end runs for every switch.
        if (view == sv1)
            Common.userInfo.setClockSwitch1(isOn);
        else if (view == sv2)
            Common.userInfo.setClockSwitch2(isOn);
        else if (view == sv3)
            Common.userInfo.setClockSwitch3(isOn);
        else if (view == sv4)
            Common.userInfo.setClockSwitch4(isOn);
        else if (sv_sync == view) {
            Common.userInfo.setDrinkingNotification(isOn);
            // Turning the master off clears all four slot flags as well as moving the switches, so
            // the slots stay off when onStart next reads them back.
            if (!isOn) {
                // The knobs slide to off instead of jumping.
                sv1.setOn(false, true);
                sv2.setOn(false, true);
                sv3.setOn(false, true);
                sv4.setOn(false, true);
                Common.userInfo.setClockSwitch1(false);
                Common.userInfo.setClockSwitch2(false);
                Common.userInfo.setClockSwitch3(false);
                Common.userInfo.setClockSwitch4(false);
                sv1.setEnabled(false);
                sv2.setEnabled(false);
                sv3.setEnabled(false);
                sv4.setEnabled(false);
                rl1.setEnabled(false);
                rl2.setEnabled(false);
                rl3.setEnabled(false);
                rl4.setEnabled(false);
            } else {
                // Turning the master back on only re-enables the controls; the slot flags stay
                // false until each switch is turned on again.
                sv1.setEnabled(true);
                sv2.setEnabled(true);
                sv3.setEnabled(true);
                sv4.setEnabled(true);
                rl1.setEnabled(true);
                rl2.setEnabled(true);
                rl3.setEnabled(true);
                rl4.setEnabled(true);
            }
        }

        // Saves the shared user info after every switch change, including the slot flags cleared
        // above.
        Common.userInfo.SyncToLocal(getApplicationContext());
    }

}
