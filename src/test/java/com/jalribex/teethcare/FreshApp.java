package com.jalribex.teethcare;

import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The app's statics outlive a Robolectric test: this gives a test the state of a fresh start. */
public final class FreshApp {
    public static void reset() throws Exception {
        // The cached preferences and database belong to the last test's app: drop them, then
        // load the user again as the app's start does.
        for (Field f : new Field[]{PreferencesUtils.class.getDeclaredField("pre"), DBHelper.class.getDeclaredField("dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity.mDevice = null;
        MainActivity.isBrushingStart = false;
        AppManager.getInstance().killAllActivity();
        Common.battery = 0;
        Common.firmwarmVersion = "";
        Common.isNeedToUpdate = false;
        Common.isLowBatteryNotificationPlayed = false;
    }
}
