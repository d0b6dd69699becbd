package com.jalribex.teethcare;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.dialogs.DeviceNotFoundDialog;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.MyCircleHeadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dashboard's year figures, points and level, and the Points and level table. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardFragmentTest {
    /**
     * Lowest score of each level: level n runs from LOWEST[n-1] to LOWEST[n]-1, so level 3 covers
     * 200 to 499, and level 9 is tested up to 99999.
     */
    private static final int[] LOWEST = {0, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};
    private Application app;
    private Toothbrush brush;

    @Before
    public void setUp() throws Exception {
        // Resets the statics an earlier test left behind, installs the stub brush and saves its
        // MAC as the user's, still unconnected.
        brush = Fresh.paired();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Activity a, int id) {
        // Returns the resource id the view's drawable was built from, as Robolectric's shadow
        // records it, so icons can be compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String opened(MainActivity main, int row) {
        // Each call consumes the next started-activity intent, so the four calls below check the
        // four rows in the order they are tapped.
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsThisYearsAveragesPointsLevelAndOpensItsScreens() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        brush.addRecord(day, 60);
        brush.addRecord(day, 120);
        // Moves to yesterday, or to tomorrow on 1 January, so that the second day always falls in
        // the current year.
        day.add(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR) > 1 ? -1 : 1);
        brush.addRecord(day, 150);
        day.add(Calendar.YEAR, -1);
        brush.addRecord(day, 30);                                 // last year's: not in the figures
        // Runs TimerService's sync, which copies the stub's records into the app. The dashboard
        // built next reads them.
        Fresh.importHistory();
        // Writes an 8 x 8 PNG into the files dir so that the profile's head URL points at a real
        // image file.
        File portrait = new File(app.getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Common.userInfo.setNickName("Mia");
        Common.userInfo.setHeadUrl(portrait.getPath());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1", text(main, R.id.dash_tv_durationMins));       // (60 + 120 + 150) / 3 = 1:50
        assertEquals("50", text(main, R.id.dash_tv_durationSeconds));
        assertEquals("1", text(main, R.id.dash_tv_frequency));          // 3 records on 2 days
        assertEquals("83%", text(main, R.id.dash_tv_surfacePercent));   // (50 + 100 + 100) / 3
        // Points include last year's record: 4 x 10 = 40. That is below LOWEST[1] = 100, which
        // gives level 1 below.
        assertEquals("40", text(main, R.id.dash_tv_points));            // 10 per imported record
        assertEquals("Points/LV.1", text(main, R.id.dash_tv_level));
        assertEquals(R.mipmap.icon_level1, image(main, R.id.dash_iv_level));
        assertEquals("Mia", text(main, R.id.dash_tv_name));
        // A decoded portrait is expected to be shown through the circular head drawable, not as a
        // plain bitmap.
        assertTrue(((ImageView) main.findViewById(R.id.dash_iv_portrait)).getDrawable() instanceof MyCircleHeadView);

        assertEquals(DurationAnalysisActivity.class.getName(), opened(main, R.id.dash_rl_duration));
        assertEquals(FrequencyAnalysisActivity.class.getName(), opened(main, R.id.dash_rl_frequency));
        assertEquals(SurfaceAnalysisActivity.class.getName(), opened(main, R.id.dash_rl_surface));
        assertEquals(PointsLevelActivity.class.getName(), opened(main, R.id.dash_rl_more));
    }

    @Test
    public void pointsLevelTableMarksTheUsersLevel() {
        Calendar day = Calendar.getInstance();
        // Each record starts one minute before the last, giving twelve distinct start times, all
        // in the past.
        for (int i = 0; i < 12; i++) {
            day.add(Calendar.MINUTE, -1);
            brush.addRecord(day, 90);
        }
        Fresh.importHistory();                                 // 12 records: 120 points, LV.2
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dash_rl_more).performClick();
        Activity table = Robolectric.buildActivity(PointsLevelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("120", text(table, R.id.PointLevel_tv_Point));
        assertEquals("Level.2", text(table, R.id.PointLevel_tv_levels));
        assertEquals(R.mipmap.icon_level2, image(table, R.id.PointLevel_iv_level));
        // Only the row of the user's level shows the score. Row 1 keeps its label string.
        assertEquals("120Points", text(table, R.id.PointLevel_tv2));
        assertEquals(app.getString(R.string.label_points_level1), text(table, R.id.PointLevel_tv1));
        assertEquals(R.mipmap.icon_level2_selected_little, image(table, R.id.PointLevel_iv2));
        assertEquals(R.mipmap.icon_level3_unselected_little, image(table, R.id.PointLevel_iv3));
        table.findViewById(R.id.PointLevel_iv_back).performClick();
        // The back arrow must finish the table.
        assertTrue(table.isFinishing());
    }

    @Test
    public void levelBandsOnDashboardAndTable() throws Exception {
        int[] ivs = {R.id.PointLevel_iv1, R.id.PointLevel_iv2, R.id.PointLevel_iv3, R.id.PointLevel_iv4,
                R.id.PointLevel_iv5, R.id.PointLevel_iv6, R.id.PointLevel_iv7, R.id.PointLevel_iv8, R.id.PointLevel_iv9};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int level = 1; level <= 9; level++) {
            // Both edges of each band: the band's lowest score and one below the next band's
            // lowest. For level 9 the upper edge is 99999.
            for (int score : new int[]{LOWEST[level - 1], level < 9 ? LOWEST[level] - 1 : 99999}) {
                Common.userInfo.setScore(score);
                main.findViewById(R.id.main_tv_history).performClick();   // the Dashboard is built anew
                // Lets the tab switch's fragment work run before the views are read.
                ShadowLooper.idleMainLooper();
                main.findViewById(R.id.main_tv_dashBoard).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(score + " points", "Points/LV." + level, text(main, R.id.dash_tv_level));
                assertEquals(R.mipmap.class.getField("icon_level" + level).getInt(null), image(main, R.id.dash_iv_level));
                // Built with no intent, so the score the table shows can only come from the
                // profile score set above.
                Activity table = Robolectric.buildActivity(PointsLevelActivity.class).setup().get();
                assertEquals("Level." + level, text(table, R.id.PointLevel_tv_levels));
                // The user's own row shows the score, for example 499Points in PointLevel_tv3 at
                // level 3.
                assertEquals(score + "Points", text(table, R.id.class.getField("PointLevel_tv" + level).getInt(null)));
                for (int row = 1; row <= 9; row++) {
                    // Rows up to and including the user's level are selected and the rest are not.
                    // At level 3, rows 1 to 3 are selected.
                    String icon = "icon_level" + row + (row <= level ? "_selected_little" : "_unselected_little");
                    assertEquals(score + " row " + row, R.mipmap.class.getField(icon).getInt(null), image(table, ivs[row - 1]));
                }
            }
        }
    }

    @Test
    public void brushDroppingTheLinkShowsDisconnectedAndTheNextTapConnects() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int round = 0; round < 2; round++) {
            main.findViewById(R.id.dash_iv_connect).performClick();
            // Gives the connection one second of main-looper time to come up before the check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(MainActivity.mDevice.isConnected());
            assertEquals(R.mipmap.icon_connect_little, image(main, R.id.dash_iv_connect));
            brush.disconnect();                                    // out of range, no tap
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.strings20), ShadowToast.getTextOfLatestToast());
            assertEquals(R.mipmap.icon_disconnect_little, image(main, R.id.dash_iv_connect));
            // After the drop the app clears its device. The second round then checks that a new
            // tap builds a new link.
            assertNull(MainActivity.mDevice);
        }
        // Every GATT connection attempt now reports connected, then posts a disconnection to the
        // main handler, so the link fails just after it opens.
        shadowOf(brush.device).setGattConnectionInterceptor(gatt -> {  // the link comes up and fails
            shadowOf(gatt).notifyConnection(Toothbrush.MAC);
            main.handler.post(() -> shadowOf(gatt).notifyDisconnection(Toothbrush.MAC));
        });
        main.findViewById(R.id.dash_iv_connect).performClick();
        // Advances the main looper by 20 seconds so the app's delayed steps after the failed link
        // run, ending in the not-found dialog.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceNotFoundDialog);
        assertNull(MainActivity.mDevice);
    }
}
