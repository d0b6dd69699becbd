/*
 * Robolectric tests for the brushing reminder screens. The manager screen has a master switch and
 * a switch for each clock, and each clock row opens a setting screen with a time picker and a
 * weekday list. Saved choices end up in UserInfo as a time string and a weekday bitmask. The first
 * test sets clock 1 to the current minute on today only, then runs TimerService and checks that
 * exactly one notification is posted. The second test checks that turning the master switch off
 * turns the clocks off and locks them.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.customviews.ShSwitchView;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.receiver.TimerService;
import com.jalribex.teethcare.services.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        Fresh.app();
    }

    // Ticks the checkbox of a weekday row (0 = Sunday) as the user does.
    private static void tapDay(NotificationSettingActivity screen, int day) {
        ListView list = screen.findViewById(R.id.notificationSetting_lv);
        list.getAdapter().getView(day, null, list).findViewById(R.id.checkBox_week_item).performClick();
    }

    @Test
    public void aSwitchedOnClockRemindsAtItsMinuteOnItsDays() throws Exception {
        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_brushReminder).performClick();
        ActivityController<NotificationManagerActivity> controller = Robolectric.buildActivity(
                NotificationManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        NotificationManagerActivity manager = controller.get();
        ShSwitchView clock1 = manager.findViewById(R.id.notificationManager_sv1);
        // Clock switches must stay disabled until the master switch is on.
        assertFalse(clock1.isEnabled());
        manager.findViewById(R.id.notificationManager_sv_sync).performClick();
        clock1.performClick();
        assertTrue(clock1.isOn());

        // The reminder is set to the time from Fresh.now(), so the service finds it due when it
        // runs later.
        Calendar now = Fresh.now();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives the 0-based row index
        // that tapDay uses; on a Wednesday this is 3.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        manager.findViewById(R.id.notificationmanager_rl1).performClick();
        NotificationSettingActivity setting = Fresh.next(manager, NotificationSettingActivity.class);
        // The manager is stopped while the setting screen is in front, and restarting it must make
        // it show the saved values.
        controller.pause().stop();
        TimePicker picker = setting.findViewById(R.id.notificationSetting_timepicker);
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        // Every day except today is tapped, and the stored mask then holds only today, so all
        // seven rows start ticked and each tap unticks one.
        for (int day = 0; day < 7; day++)
            if (day != today) tapDay(setting, day);
        setting.findViewById(R.id.notificationSetting_tv_save).performClick();
        assertTrue(setting.isFinishing());
        controller.restart().resume();

        // The time must be shown and stored as two-digit hours and minutes, e.g. 07:05.
        String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(time, ((TextView) manager.findViewById(R.id.notificationManager_tv_time1)).getText().toString());
        // Both sides are trimmed so only the day name is compared, not any spacing around it.
        assertEquals(app.getResources().getStringArray(R.array.weekarray2)[today].trim(),
                ((TextView) manager.findViewById(R.id.notificationManager_tv_daysOfWeek1)).getText().toString().trim());
        UserInfo stored = UserInfo.getUserInfoFromSharedPreferences(app);
        assertTrue(stored.getDrinkingNotification() && stored.isClockSwitch1());
        assertEquals(time, stored.getClockTime1());
        // The mask has one bit per weekday, with bit 0 for Sunday; on a Wednesday it is 1 << 3 =
        // 8.
        assertEquals(1 << today, stored.getClockDayOfWeek1());

        // Runs the service that saving started; it must post one reminder with the app's title and
        // a text mentioning Teethcare.
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create();
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notification_title), shadowOf(posted.get(0)).getContentTitle());
        assertTrue(shadowOf(posted.get(0)).getContentText().toString().contains("Teethcare"));
    }

    @Test
    public void masterSwitchOffTurnsEveryClockOffAndLocksThem() {
        Common.userInfo.setDrinkingNotification(true);
        Common.userInfo.setClockSwitch2(true);
        Common.userInfo.setClockSwitch4(true);
        NotificationManagerActivity manager = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        ShSwitchView clock2 = manager.findViewById(R.id.notificationManager_sv2);
        assertTrue(clock2.isOn());
        manager.findViewById(R.id.notificationManager_sv_sync).performClick();
        // Turning the master off must turn clock 2 off and disable both its switch and its row.
        assertFalse(clock2.isOn() || clock2.isEnabled() || manager.findViewById(R.id.notificationmanager_rl2).isEnabled());
        // A tap on the disabled switch must not turn it on.
        clock2.performClick();
        assertFalse(clock2.isOn());
        UserInfo stored = UserInfo.getUserInfoFromSharedPreferences(app);
        assertFalse(stored.getDrinkingNotification() || stored.isClockSwitch2() || stored.isClockSwitch4());

        // Turning the master back on must unlock the clocks but leave them off.
        manager.findViewById(R.id.notificationManager_sv_sync).performClick();
        assertTrue(clock2.isEnabled());
        assertFalse(clock2.isOn() || UserInfo.getUserInfoFromSharedPreferences(app).isClockSwitch2());
    }
}
