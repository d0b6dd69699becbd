/*
 * Robolectric tests for the brush head wear screen. brushed writes brushing records into the local
 * database at chosen offsets from now, and Common.userInfo holds the time of the last head change,
 * so only records after that time should count. The tests check the session count, whole minutes
 * and wear percent. They also check that confirming the reset dialog zeroes the counts and stores
 * a new change time, while cancelling leaves them as they were.
 */
package com.jalribex.teethcare.settingpage;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrushHeadActivityTest {
    /**
     * One day in milliseconds: 24 * 3600 = 86400 as an int, then times 1000L gives 86,400,000 as a
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        Fresh.app();
    }

    /**
     * Stores one record that started millisAgo before the current clock and lasted the given
     * number of seconds.
     */
    private void brushed(long millisAgo, int seconds) {
        BrushingRecord record = new BrushingRecord();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(System.currentTimeMillis() - millisAgo);
        record.setStartTime(start);
        record.setTotalTime(seconds);
        DBHelper.getDbHelper(app).insertBrushRecord(record);
    }

    private static String text(BrushHeadActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWearSinceTheLastChangeAndResetAsksFirst() {
        // The head was changed three days ago, so the record from four days ago must be left out.
        // Three sessions of 150 s remain, 450 s or 7.5 minutes, shown as 7 whole minutes.
        Common.userInfo.setChangeHead(System.currentTimeMillis() - 3 * DAY);
        Common.userInfo.SyncToLocal(app);
        brushed(4 * DAY, 120);
        brushed(2 * DAY, 150);
        brushed(DAY, 150);
        brushed(DAY / 2, 150);

        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_brushLoss).performClick();
        BrushHeadActivity screen = Fresh.next(main, BrushHeadActivity.class);
        assertEquals("3", text(screen, R.id.brushHead_tv_brushSession));
        assertEquals("7", text(screen, R.id.brushHead_tv_totalTime));
        assertEquals("3", text(screen, R.id.brushHead_tv_lossRate)); // 3 x 0.5 + 7.5 min x 0.2

        screen.findViewById(R.id.brushHead_btn_reset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text must include the current wear, 3%.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("3%"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main thread before the views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("0", text(screen, R.id.brushHead_tv_brushSession));
        assertEquals("0", text(screen, R.id.brushHead_tv_totalTime));
        assertEquals("0", text(screen, R.id.brushHead_tv_lossRate));
        assertEquals(app.getString(R.string.strings64), ShadowToast.getTextOfLatestToast());
        // The new change time must be the current time, here meaning within the last minute.
        assertTrue(System.currentTimeMillis() - UserInfo.getUserInfoFromSharedPreferences(app).getChangeHead() < 60000);
    }

    @Test
    public void wearIsCappedAtHundredAndCancelKeepsTheCount() {
        Common.userInfo.setChangeHead(System.currentTimeMillis() - 3 * DAY);
        brushed(DAY, 30000); // 500 minutes
        BrushHeadActivity screen = Robolectric.buildActivity(BrushHeadActivity.class).setup().get();
        // One session of 500 minutes gives 0.5 + 500 x 0.2 = 100.5, which the screen caps at 100.
        assertEquals("100", text(screen, R.id.brushHead_tv_lossRate));

        screen.findViewById(R.id.brushHead_btn_reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel must leave the single session and the capped wear unchanged.
        assertEquals("1", text(screen, R.id.brushHead_tv_brushSession));
        assertEquals("100", text(screen, R.id.brushHead_tv_lossRate));
    }
}
