package com.jalribex.teethcare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.receiver.TimerService;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;
import com.jalribex.teethcare.utils.BraceletDevice;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the app's statics that outlive a test, reset; screens opened as a user does. */
public final class Fresh {
    /** Drops the cached preferences, database and link of an earlier test and starts the profile anew. */
    public static Application app() throws Exception {
        // The cached singletons are cleared so the next use opens preferences and database anew
        // for this test's application.
        for (Field f : new Field[]{PreferencesUtils.class.getDeclaredField("pre"), DBHelper.class.getDeclaredField("dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        MainActivity.mDevice = null;
        MainActivity.isBrushingStart = false;
        // Finishes activities left over from an earlier test.
        AppManager.getInstance().killAllActivity();
        Common.battery = 0;
        Common.firmwarmVersion = "";
        Common.isNeedToUpdate = false;
        Common.isLowBatteryNotificationPlayed = false;
        return app;
    }

    /** A fresh app (app()) with the toothbrush stand-in saved as the user's brush, not yet connected. */
    public static Toothbrush paired() throws Exception {
        Toothbrush brush = Toothbrush.install(app());
        Common.userInfo.setMac(Toothbrush.MAC);
        return brush;
    }

    /** The brush's history import as the app runs it: TimerService's sync over the connected link. */
    public static void importHistory() {
        Application app = RuntimeEnvironment.getApplication();
        // A device is created only when none exists, so a link already open is kept.
        if (MainActivity.mDevice == null) MainActivity.mDevice = new BraceletDevice(app, Toothbrush.MAC);
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(TimerService.class, new Intent(app, TimerService.class)
                .putExtra(TimerService.EXTRA_COMMAND_ID, TimerService.COMMAND_SYNC)).create().startCommand(0, 1);
        // Runs the sync's main-thread work before the caller reads the imported records.
        ShadowLooper.idleMainLooper();
    }

    /** The toothbrush stand-in, paired (its MAC stored) and connected as MainActivity.mDevice. */
    public static Toothbrush connect() {
        Application app = RuntimeEnvironment.getApplication();
        Toothbrush brush = Toothbrush.install(app);
        Common.userInfo.setMac(Toothbrush.MAC);
        Common.userInfo.setDeviceName(Toothbrush.NAME);
        MainActivity.mDevice = new BraceletDevice(app, Toothbrush.MAC);
        ShadowLooper.idleMainLooper();
        return brush;
    }

    /**
     * The wall-clock time, which TimerService matches reminders against: when less than 10 s of
     * this minute remain, it first waits for the next minute, so a test's reminder minute holds.
     */
    public static Calendar now() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // Milliseconds into the current minute. For example, at 52.3 s, into = 52300, the wait is
        // 7750 ms, and now lands 50 ms into the next minute.
        int into = now.get(Calendar.SECOND) * 1000 + now.get(Calendar.MILLISECOND);
        if (into >= 50000) {
            Thread.sleep(60050 - into);
            now = Calendar.getInstance();
        }
        return now;
    }

    /** MainActivity with its Settings tab shown. */
    public static MainActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tv_setting).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The activity that `from` started last, checked to be of class cls and created. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the started intent, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
