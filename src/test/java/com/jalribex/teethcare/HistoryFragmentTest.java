/*
 * Tests the History tab and the date picker it opens, using records imported from the stub brush
 * or inserted straight into the database. The first test starts from an empty history. It then
 * imports one brush record from another day and one edited record from today, and checks the teeth
 * model, score ring, duration and tip shown for today. Next it checks that the picker marks
 * exactly the days with data and returns the chosen day, whose record shows in the non-realtime
 * layout. The second test hosts HistoryFragment and a RealtimeDataFragment page on their own. It
 * checks that both read the database after a recreate, and that a page given its date before
 * creation shows that day.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.customviews.RxRoundProgress;
import com.jalribex.teethcare.history.RealtimeDataFragment;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.Util;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The History tab shows a day's imported records; the date label picks another day. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private Application app;
    private Toothbrush brush;

    @Before
    public void setUp() throws Exception {
        // Resets the app's statics and installs the stub brush with its MAC saved as the user's.
        brush = Fresh.paired();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the object's own class, not fields declared in superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // The calendar's day cells the user sees in the shown month (MaterialCalendarView's DayViews).
    private static void days(View v, int month, Map<Integer, View> out) throws Exception {
        // Walks the view tree depth-first, collecting the visible day cells of the given month.
        // Cells of neighbouring months are skipped, so each day number maps to one cell.
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
            CalendarDay day = (CalendarDay) field(v, "date");
            if (day.getMonth() == month) out.put(day.getDay(), v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) days(((ViewGroup) v).getChildAt(i), month, out);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void daysRecordsAsPagesAndDatePickerMarksAndReturnsADay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tv_history).performClick();
        idle();
        View history = main.fragment_history.getView();
        assertTrue(history.findViewById(R.id.history_tv_noData).isShown());

        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // Moves to yesterday, or to tomorrow on the 1st, so the other day stays in the month the
        // picker shows.
        other.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        other.set(Calendar.HOUR_OF_DAY, 8);
        brush.addRecord(other, 90);                               // the brush's own record: type 1
        today.set(Calendar.HOUR_OF_DAY, 0);
        brush.addRecord(today, 100);                              // a guided one, 12 areas done: type 0
        // The second record added, today's. Its stored bytes are changed before the import reads
        // them.
        byte[] guided = brush.records.get(1);
        guided[4] += 0x30;
        Arrays.fill(guided, 19, 31, (byte) 10);
        main.findViewById(R.id.main_tv_dashBoard).performClick();
        idle();
        // Taps connect on the Dashboard, then allows one second for the link that the import uses.
        main.findViewById(R.id.dash_iv_connect).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fresh.importHistory();

        main.findViewById(R.id.main_tv_history).performClick();
        idle();
        assertFalse(history.findViewById(R.id.history_tv_noData).isShown());
        View model = history.findViewById(R.id.vp_history_teethModel);
        assertEquals(R.mipmap.under_white, shadowOf(((ImageView) model.findViewById(R.id.teethModel_iv_under))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.underright_inner_yellow, shadowOf(((ImageView) model.findViewById(
                R.id.teethModel_iv_underRight)).getDrawable()).getCreatedFromResId());
        assertEquals(75, ((RxRoundProgress) history.findViewById(R.id.vp_history_rxRoundProgress)).getPercent());
        // 100 seconds shown as minutes and seconds: 01:40.
        assertEquals("01:40", text(history, R.id.frag_realtimeData_history_tv_duration));
        assertEquals(app.getString(R.string.history_str3), text(history, R.id.frag_realtimeData_history_tv_tips));

        history.findViewById(R.id.history_tv_date).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(DatePickerActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(DatePickerActivity.class, pick).setup().get();
        Map<Integer, View> cells = new HashMap<>();
        // Collects only this month's cells, since both record days were kept in today's month.
        days(picker.getWindow().getDecorView(), today.get(Calendar.MONTH), cells);
        for (Map.Entry<Integer, View> cell : cells.entrySet()) {
            boolean hasData = cell.getKey() == today.get(Calendar.DAY_OF_MONTH)
                    || cell.getKey() == other.get(Calendar.DAY_OF_MONTH);
            // A custom background marks a day with data. Every other day of the month must have
            // none.
            assertEquals("day " + cell.getKey(), hasData, field(cell.getValue(), "customBackground") != null);
        }
        cells.get(other.get(Calendar.DAY_OF_MONTH)).performClick();
        // Lets the picker finish after the tap, which takes up to 200 ms of looper time.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to MainActivity by hand, since the two activities were
        // built separately.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        assertEquals(Util.FormDateTimeString2(other), text(history, R.id.history_tv_date));
        assertTrue(history.findViewById(R.id.vp_history_ll_nonRealtime).isShown());
        // The other day holds the brush's own 90-second record, shown as 01:30 in the non-realtime
        // layout.
        assertEquals("01:30", text(history, R.id.vp_history_tv_nonRealTime));
    }

    private static void record(Calendar day, int seconds) {
        BrushingRecord r = new BrushingRecord();
        r.setStartTime(day);
        r.setTotalTime(seconds);
        r.setType(1);
        // Inserts straight into the database as a type 1 record, with no brush and no import.
        DBHelper.getDbHelper(RuntimeEnvironment.getApplication()).insertBrushRecord(r);
    }

    @Test
    public void restoredHistoryAndAPageGivenItsDayEarlyShowThatDay() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commitNow();
        idle();
        // Inserted after the fragment is first shown, so only a fresh read after the recreate can
        // show it.
        record(Calendar.getInstance(), 100);
        host.recreate();                                          // as after a rotation
        idle();
        // After the recreate, the first fragment in the manager is the restored HistoryFragment,
        // not the one added earlier.
        View history = host.get().getSupportFragmentManager().getFragments().get(0).getView();
        assertFalse(history.findViewById(R.id.history_tv_noData).isShown());
        assertEquals("01:40", text(history, R.id.vp_history_tv_nonRealTime));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        record(yesterday, 90);
        RealtimeDataFragment page = new RealtimeDataFragment();
        page.setDate(yesterday);                                  // before its view exists
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        idle();
        // Yesterday's 90 seconds appear as 01:30, so the date set before the page's view existed
        // was kept.
        assertEquals("01:30", text(page.getView(), R.id.vp_history_tv_nonRealTime));
    }
}
