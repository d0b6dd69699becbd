package com.jalribex.teethcare.receiver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.services.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        Fresh.app();
    }

    private int posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void eachClockMatchesItsOwnHourMinuteAndWeekday() throws Exception {
        Calendar now = Fresh.now();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        int today = 1 << (now.get(Calendar.DAY_OF_WEEK) - 1);
        String time = String.format("%02d:%02d", hour, minute);
        Common.userInfo.setClockSwitch1(true);
        Common.userInfo.setClockSwitch2(true);
        Common.userInfo.setClockSwitch3(true);
        Common.userInfo.setClockSwitch4(true);
        Common.userInfo.setClockTime1(time);
        Common.userInfo.setClockDayOfWeek1(today);
        Common.userInfo.setClockTime2(time);
        Common.userInfo.setClockDayOfWeek2(127 & ~today);                 // every day but today
        Common.userInfo.setClockTime3(time);
        Common.userInfo.setClockDayOfWeek3(today);
        Common.userInfo.setClockTime4(String.format("%02d:%02d", (hour + 1) % 24, minute));
        Common.userInfo.setClockDayOfWeek4(today);

        Robolectric.buildService(TimerService.class).create();
        ShadowLooper.idleMainLooper();
        assertEquals(2, posted());                                         // clocks 1 and 3

        Common.userInfo.setClockSwitch1(false);                            // matching, but off
        Common.userInfo.setClockDayOfWeek2(today);
        Common.userInfo.setClockTime3(String.format("%02d:%02d", hour, (minute + 1) % 60));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);                 // the next minute's check
        assertEquals(3, posted());                                         // clock 2 only
    }
}
