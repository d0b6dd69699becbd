/*
 * Runs guided brushing sessions on MainActivity's Brushing tab with a paired Toothbrush connected.
 * Time is driven through Robolectric's main looper, and area reports come from the brush. The
 * tests check the countdown and the guide values sent to the brush, the ring and text for each
 * area, the stored BrushingRecord and score, and the record frame sent back to the brush. They
 * also check the dialogs shown on charging, on an early stop and on leaving the tab. The helpers
 * share one looper: idle and reports drain pending work, and seconds moves the clock one second
 * per step.
 */
package com.jalribex.teethcare;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.customviews.RxRoundProgress;
import com.jalribex.teethcare.dialogs.ChargeNotificationDialog;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guided brushing on the Brushing tab, with the toothbrush stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class BrushingFragmentTest {
    private Application app;
    private Toothbrush brush;

    @Before
    public void setUp() throws Exception {
        // Every test starts from Fresh.paired(), which gives the brush the app is paired with.
        brush = Fresh.paired();
        app = RuntimeEnvironment.getApplication();
    }

    // MainActivity connected to the saved toothbrush (Dashboard's connect icon), on the Brushing tab.
    // (Connecting from the Brushing tab itself asks the status twice here, as Robolectric delivers
    // each broadcast twice to MainActivity's twice-registered receiver, which starts a countdown.)
    private MainActivity brushingTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dash_iv_connect).performClick();
        // A second of looper time lets the connection finish before isConnected is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(MainActivity.mDevice.isConnected());
        main.findViewById(R.id.main_tv_brushing).performClick();
        idle();
        return main;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // Runs the looper clock on a second at a time, so each one-second tick reposts in time.
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void reports(int area, int count) {
        // Sends count reports for one area with the arguments the tests treat as correct (no
        // move-on, correct), then drains the looper once.
        for (int i = 0; i < count; i++) brush.brushReport(area, false, true);
        idle();
    }

    private static int imageOf(View model, int part) {
        // Images are compared by the resource id the drawable was created from.
        return shadowOf(((ImageView) model.findViewById(part)).getDrawable()).getCreatedFromResId();
    }

    private List<BrushingRecord> records() {
        // Only today's records are read.
        return DBHelper.getDbHelper(app).queryBrushRecordByDay(Calendar.getInstance());
    }

    @Test
    public void guidedSessionColoursAreasThenScoresStoresAndShowsHistory() {
        MainActivity main = brushingTab();
        View countdown = main.findViewById(R.id.brushing_iv_countDown);
        RxRoundProgress ring = main.findViewById(R.id.brushing_roundProgressBar);
        TextView area = main.findViewById(R.id.brushing_tv_surface);
        View teeth = main.findViewById(R.id.brushing_teethModel);

        main.findViewById(R.id.brushing_iv_play).performClick();
        idle();
        assertEquals(View.VISIBLE, countdown.getVisibility());   // idle brush: 5..1 first
        // Four seconds in, no guide has been sent yet; the fifth second ends the countdown and
        // guides cloud 1, area 1.
        seconds(4);
        assertEquals(0, brush.guideCloud);
        seconds(1);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(1, brush.guideCloud);
        assertEquals(1, brush.guideArea);

        brush.brushReport(1, false, false);
        idle();
        assertEquals(app.getString(R.string.surface_error1), area.getText().toString());
        reports(1, 25);
        // Worked example: 25 correct reports make 50%, so each one is worth 2%. The earlier error
        // report added nothing.
        assertEquals(50, ring.getPercent());
        assertEquals(app.getString(R.string.surface1), area.getText().toString());
        brush.brushReport(1, true, true);                         // "move on" is not a correct report
        reports(1, 25);
        assertEquals(100, ring.getPercent());
        // The 51st correct report finishes area 1: its image turns yellow, the ring resets to 0
        // and the brush is guided to area 2.
        reports(1, 1);
        assertEquals(R.mipmap.under_inner_yellow, imageOf(teeth, R.id.teethModel_iv_under));
        assertEquals(0, ring.getPercent());
        assertEquals(2, brush.guideCloud);
        assertEquals(2, brush.guideArea);
        // Areas 2 to 16 each get 51 reports, which completes the session.
        for (int a = 2; a <= 16; a++) reports(a, 51);

        assertEquals(60, Common.userInfo.getScore());
        BrushingRecord record = records().get(0);
        assertEquals(1, records().size());
        assertEquals(100, record.getPercent());
        assertEquals(16, record.getSurfaceCount());
        assertEquals(Arrays.asList(5, 5, 7, 7, 7, 7), Arrays.asList(record.getArea1(), record.getArea2(),
                record.getArea3(), record.getArea4(), record.getArea5(), record.getArea6()));
        // The last frame the brush received has 35 bytes. Bytes 19 to 34 hold one value per area,
        // here 10 for each of the 16 areas.
        byte[] sent = brush.records.get(brush.records.size() - 1);
        assertEquals(35, sent.length);
        byte[] areas = new byte[16];
        Arrays.fill(areas, (byte) 10);
        assertArrayEquals(areas, Arrays.copyOfRange(sent, 19, 35));
        // The guide is cleared once the session ends.
        assertEquals(0, brush.guideCloud);

        assertTrue(main.fragment_history.isVisible());
        View page = main.fragment_history.getView();
        assertEquals(String.format(app.getString(R.string.history_str2), "100%"),
                ((TextView) page.findViewById(R.id.frag_realtimeData_history_tv_tips)).getText().toString());
    }

    @Test
    public void statusReplyStopAndLeavingTheTabBranches() {
        MainActivity main = brushingTab();
        View play = main.findViewById(R.id.brushing_iv_play);

        brush.status = 9;                                         // charging: the charge dialog
        play.performClick();
        idle();
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge instanceof ChargeNotificationDialog && charge.isShowing());
        assertFalse(MainActivity.isBrushingStart);
        // The dialog is closed before the next start.
        charge.findViewById(R.id.chargeNotification_iv_close).performClick();

        brush.status = 1;                                         // brushing already: starts at once
        play.performClick();
        idle();
        assertTrue(MainActivity.isBrushingStart);
        assertEquals(View.GONE, main.findViewById(R.id.brushing_iv_countDown).getVisibility());
        assertEquals(1, brush.guideCloud);

        reports(1, 51);
        // Area 1 is done when the brush stops, so the session is still unfinished.
        brush.endBrushing();                                      // 0x99 before area 16: resume or end
        idle();
        AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.strings85), shadowOf(pause).getMessage().toString());
        // guideCloud is reset so that the positive button is seen to send the guide again,
        // continuing at area 2.
        brush.guideCloud = 0;
        pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, brush.guideCloud);
        assertEquals(2, brush.guideArea);
        brush.endBrushing();
        idle();
        // The negative button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(records().isEmpty());                          // ended under 60 s: nothing kept
        assertEquals(0, Common.userInfo.getScore());
        assertFalse(MainActivity.isBrushingStart);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        idle();
        main.findViewById(R.id.main_tv_history).performClick();  // leaving asks first
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.strings97), shadowOf(leave).getMessage().toString());
        // The tab stays until the dialog is answered.
        assertFalse(main.fragment_history.isVisible());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.fragment_history.isVisible());
        // Leaving during a session stores no record.
        assertTrue(records().isEmpty());
    }

    // One session from the Brushing tab: areas in `skipped` time out (20 s), the others get 50
    // correct reports and one more. Returns the points it added.
    private int session(MainActivity main, List<Integer> skipped) {
        int before = Common.userInfo.getScore();
        main.findViewById(R.id.main_tv_brushing).performClick();
        idle();
        main.findViewById(R.id.brushing_iv_play).performClick();
        idle();
        for (int a = 1; a <= 16; a++) {
            if (skipped.contains(a)) ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            else reports(a, 51);
        }
        // The points added are the score after minus the score before, since the score builds up
        // across sessions.
        return Common.userInfo.getScore() - before;
    }

    @Test
    public void areaBitsPercentAndScoreBands() {
        brush.status = 1;
        MainActivity main = brushingTab();
        // Worked example: 13 of 16 areas brushed gives 13/16 = 81.25, stored as 81%, and adds 50
        // points.
        assertEquals(50, session(main, Arrays.asList(2, 6, 16)));
        List<BrushingRecord> all = DBHelper.getDbHelper(app).queryBrushReocords();
        BrushingRecord r = all.get(all.size() - 1);
        assertEquals(Arrays.asList(1, 5, 5, 7, 7, 3), Arrays.asList(r.getArea1(), r.getArea2(),
                r.getArea3(), r.getArea4(), r.getArea5(), r.getArea6()));
        assertEquals(81, r.getPercent());
        byte[] sent = brush.records.get(brush.records.size() - 1);
        // Skipped areas send 0 in their byte and brushed areas send 10.
        for (int a = 1; a <= 16; a++)
            assertEquals(a == 2 || a == 6 || a == 16 ? 0 : 10, sent[18 + a]);

        // 12, 10 and 9 brushed areas give 75, 62 and 56 percent. The first two add 30 points and
        // 56 adds none, yet all four sessions are stored.
        assertEquals(30, session(main, Arrays.asList(1, 2, 3, 4)));       // 75%
        assertEquals(30, session(main, Arrays.asList(11, 12, 13, 14, 15, 16))); // 62%
        assertEquals(0, session(main, Arrays.asList(1, 3, 5, 7, 9, 11, 13)));   // 56%
        all = DBHelper.getDbHelper(app).queryBrushReocords();
        assertEquals(4, all.size());
        assertEquals(56, all.get(3).getPercent());
    }

    // Started, brushed for `seconds` (its start moved back), then the brush stops and the user ends.
    private void pausedAndEnded(MainActivity main, int seconds) {
        brush.status = 1;                                         // brushing already: starts at once
        main.findViewById(R.id.brushing_iv_play).performClick();
        idle();
        ((BrushingFragment) main.fragment_brushing).c_start -= seconds * 1000L;
        brush.endBrushing();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void endedAfterAPauseCountsTheTimeBrushedOnce() {
        MainActivity main = brushingTab();
        pausedAndEnded(main, 35);
        assertTrue(records().isEmpty());                          // 35 s: under the 60 s kept
        // The 65-second session stores exactly 65: the shifted start counts once, and the 35
        // seconds of the earlier attempt are not carried over.
        pausedAndEnded(main, 65);
        assertEquals(65, records().get(0).getTotalTime());
    }
}
