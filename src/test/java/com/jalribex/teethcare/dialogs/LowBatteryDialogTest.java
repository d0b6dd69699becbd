/*
 * Checks that the Settings tab shows the brush's battery level. LowBatteryDialog must appear at 20
 * percent but not at 21, and only once across repeated visits. The test connects MainActivity to
 * an installed Toothbrush with VendorServer running, sets brush.battery and revisits Settings
 * through visitSettings. That helper waits on the static Common.isNeedToUpdate flag. A second test
 * shows the dialog on its own, with no alarm sound registered.
 */
package com.jalribex.teethcare.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.stubs.VendorServer;
import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryDialogTest {
    @Before
    public void reset() throws Exception {
        Fresh.app();
    }

    /**
     * getShownDialogs keeps every dialog shown so far, dismissed or not, so this counts all
     * warnings since the test began.
     */
    private static int lowBatteryDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof LowBatteryDialog) n++;
        return n;
    }

    // Opens the Settings tab. Its battery reply also asks the version, which SettingFragment
    // checks with the server on threads of its own: wait (bounded) until that check is through.
    private static TextView visitSettings(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_tv_dashBoard).performClick();
        ShadowLooper.idleMainLooper();
        // Cleared before the click so that the wait below ends only on the check this visit
        // starts.
        Common.isNeedToUpdate = false;
        main.findViewById(R.id.main_tv_setting).performClick();
        // Runs at most 500 rounds of 100 ms looper time plus a 10 ms real sleep. If the flag never
        // turns, the loop simply ends and the caller's assertions decide.
        for (int i = 0; i < 500 && !Common.isNeedToUpdate; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return main.findViewById(R.id.settingPage_tv_battery);
    }

    @Test
    public void settingsShowsBatteryAndWarnsOnceAtTwentyPercent() throws Exception {
        VendorServer.start();
        // Registers the default alarm URI with ShadowMediaPlayer so that a MediaPlayer given it
        // can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo());
        Toothbrush brush = Toothbrush.install(RuntimeEnvironment.getApplication());
        brush.battery = 21;
        Common.userInfo.setMac(Toothbrush.MAC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dash_iv_connect).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        TextView battery = visitSettings(main);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals("21%", battery.getText().toString());
        assertEquals(0, lowBatteryDialogs());

        brush.battery = 20;
        // The count stays 1 over both visits at 20 percent, so the second visit adds no new
        // warning. OK is pressed on the latest dialog after each visit.
        for (int visit = 0; visit < 2; visit++) {
            assertEquals("20%", visitSettings(main).getText().toString());
            assertEquals(1, lowBatteryDialogs());
            ShadowDialog.getLatestDialog().findViewById(R.id.lowBattery_btn_ok).performClick();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void warnsWithoutAPlayableAlarmSound() {
        // No media info is registered here, so the alarm cannot play; the dialog must still show
        // and close on OK.
        LowBatteryDialog dialog = new LowBatteryDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.lowBattery_btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
