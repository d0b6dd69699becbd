package com.jalribex.teethcare;

import android.app.Application;
import android.content.Intent;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.receiver.TimerService;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.BraceletDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests of jobs 6, 7, 9, 10 and 11. */
public final class AppState {
    private AppState() {
    }

    /** A fresh app (Fresh.app) with the toothbrush stand-in saved as the user's brush. */
    public static Toothbrush fresh() throws Exception {
        Toothbrush brush = Toothbrush.install(Fresh.app());
        Common.userInfo.setMac(Toothbrush.MAC);
        return brush;
    }

    /** The brush's history import as the app runs it: TimerService's sync over the connected link. */
    public static void importHistory() {
        Application app = RuntimeEnvironment.getApplication();
        if (MainActivity.mDevice == null) MainActivity.mDevice = new BraceletDevice(app, Toothbrush.MAC);
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(TimerService.class, new Intent(app, TimerService.class)
                .putExtra(TimerService.EXTRA_COMMAND_ID, TimerService.COMMAND_SYNC)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }
}
