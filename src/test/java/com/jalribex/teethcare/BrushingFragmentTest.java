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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: guided brushing on the Brushing tab, with the toothbrush stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class BrushingFragmentTest {
    private Application app;
    private Toothbrush brush;

    @Before
    public void setUp() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        MainActivity.mDevice = null;
        MainActivity.isBrushingStart = false;
        app = RuntimeEnvironment.getApplication();
        brush = Toothbrush.install(app);
        Common.userInfo.setMac(Toothbrush.MAC);
    }

    // MainActivity connected to the saved toothbrush (Dashboard's connect icon), on the Brushing tab.
    // (Connecting from the Brushing tab itself asks the status twice here, as Robolectric delivers
    // each broadcast twice to MainActivity's twice-registered receiver, which starts a countdown.)
    private MainActivity brushingTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dash_iv_connect).performClick();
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
        for (int i = 0; i < count; i++) brush.brushReport(area, false, true);
        idle();
    }

    private static int imageOf(View model, int part) {
        return shadowOf(((ImageView) model.findViewById(part)).getDrawable()).getCreatedFromResId();
    }

    private List<BrushingRecord> records() {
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
        assertEquals(50, ring.getPercent());
        assertEquals(app.getString(R.string.surface1), area.getText().toString());
        brush.brushReport(1, true, true);                         // "move on" is not a correct report
        reports(1, 25);
        assertEquals(100, ring.getPercent());
        reports(1, 1);
        assertEquals(R.mipmap.under_inner_yellow, imageOf(teeth, R.id.teethModel_iv_under));
        assertEquals(0, ring.getPercent());
        assertEquals(2, brush.guideCloud);
        assertEquals(2, brush.guideArea);
        for (int a = 2; a <= 16; a++) reports(a, 51);

        assertEquals(60, Common.userInfo.getScore());
        BrushingRecord record = records().get(0);
        assertEquals(1, records().size());
        assertEquals(100, record.getPercent());
        assertEquals(16, record.getSurfaceCount());
        assertEquals(Arrays.asList(5, 5, 7, 7, 7, 7), Arrays.asList(record.getArea1(), record.getArea2(),
                record.getArea3(), record.getArea4(), record.getArea5(), record.getArea6()));
        byte[] sent = brush.records.get(brush.records.size() - 1);
        assertEquals(35, sent.length);
        byte[] areas = new byte[16];
        Arrays.fill(areas, (byte) 10);
        assertArrayEquals(areas, Arrays.copyOfRange(sent, 19, 35));
        assertEquals(0, brush.guideCloud);

        assertTrue(main.fragment_history.isVisible());
        View page = main.fragment_history.getView();
        assertEquals(String.format(app.getString(R.string.history_str2), "100%"),
                ((TextView) page.findViewById(R.id.frag_realtimeData_history_tv_tips)).getText().toString());
    }
}
