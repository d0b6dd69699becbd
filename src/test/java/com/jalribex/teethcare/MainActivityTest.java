/*
 * Drives MainActivity through its tabs, the connect button, a brushing session and the back key. A
 * second test covers a connect attempt that the brush never answers. Before each test, reset
 * installs a Toothbrush, saves its MAC as the user's device and builds MainActivity. The tests
 * read the shared static MainActivity.mDevice. Timed steps only run when the main looper is idled
 * for a set span of virtual time.
 */
package com.jalribex.teethcare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.dialogs.DeviceNotFoundDialog;
import com.jalribex.teethcare.services.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Toothbrush brush;
    MainActivity main;

    @Before
    public void reset() throws Exception {
        Fresh.app();
        brush = Toothbrush.install(RuntimeEnvironment.getApplication());
        // The MAC is stored before the activity is built, because setup() runs onCreate through
        // onResume in one go.
        Common.userInfo.setMac(Toothbrush.MAC);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The tab the user sees: its fragment is visible and its label in the selected colour.
    private void assertTab(int id, Class<? extends Fragment> page) {
        // Pending main-thread work is drained first, so fragment transactions posted by the click
        // have run before the fragments are inspected.
        ShadowLooper.idleMainLooper();
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isVisible()) {
                assertEquals(page, f.getClass());
                visible++;
            }
        // Exactly one page may be visible; a count of two would mean the previous tab was not
        // hidden.
        assertEquals(1, visible);
        assertEquals(Color.parseColor("#5680B8"), ((TextView) main.findViewById(id)).getCurrentTextColor());
    }

    private int connectIcon() {
        // Reads the resource id the connect icon's drawable was loaded from. This tells the
        // connected mipmap from the disconnected one.
        return shadowOf(((ImageView) main.findViewById(R.id.dash_iv_connect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsLinkBrushStartAndBackTwice() {
        main.findViewById(R.id.main_tv_history).performClick();
        assertTab(R.id.main_tv_history, HistoryFragment.class);
        main.findViewById(R.id.main_tv_setting).performClick();
        assertTab(R.id.main_tv_setting, SettingFragment.class);
        main.findViewById(R.id.main_tv_dashBoard).performClick();
        assertTab(R.id.main_tv_dashBoard, DashBoardFragment.class);
        assertEquals(R.mipmap.icon_disconnect_little, connectIcon());

        // The dialog shows at once after the click. One second of looper time lets the connection
        // finish and close the dialog.
        main.findViewById(R.id.dash_iv_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(MainActivity.mDevice.isConnected());
        assertEquals(R.mipmap.icon_connect_little, connectIcon());
        byte[] sync = brush.written.get(0);  // the clock goes first, in BCD: 2024-03-05 is 24 03 05
        Calendar now = Calendar.getInstance();
        // The first packet starts with 1, and each later byte is BCD, so its hex digits match the
        // decimal value. Year 2024 gives 0x24, which %02x prints as "24". Calendar months count
        // from 0, hence the +1.
        assertEquals(1, sync[0]);
        assertEquals(String.format("%02d%02d%02d", now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), String.format("%02x%02x%02x", sync[1], sync[2], sync[3]));

        // The brush reports that brushing started, and within a second the app switches to the
        // Brushing tab by itself.
        brush.startBrushing();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTab(R.id.main_tv_brushing, BrushingFragment.class);
        main.findViewById(R.id.main_tv_dashBoard).performClick();
        // Leaving the Brushing tab asks first, and the positive button confirms the switch.
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.strings97), shadowOf(leave).getMessage().toString());
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTab(R.id.main_tv_dashBoard, DashBoardFragment.class);

        // Clicking connect while connected disconnects: mDevice becomes null, a toast shows and
        // the icon reverts.
        main.findViewById(R.id.dash_iv_connect).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(MainActivity.mDevice);
        assertEquals(main.getString(R.string.strings113), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_disconnect_little, connectIcon());

        // Back needs two presses: the first only shows a toast, the second finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.strings95), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectWatchdogShowsNotFoundAfter20s() {
        shadowOf(brush.device).setGattConnectionInterceptor(gatt -> { });  // the brush never answers
        main.findViewById(R.id.dash_iv_connect).performClick();
        assertNotNull(MainActivity.mDevice);
        // The connect stays pending: mDevice is still set after 19 s and is cleared once 20 s have
        // passed.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertNotNull(MainActivity.mDevice);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceNotFoundDialog && dialog.isShowing());
        assertNull(MainActivity.mDevice);
    }
}
