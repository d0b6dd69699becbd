package com.jalribex.teethcare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the three analysis screens, opened from the Dashboard, chart the imported records. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {
    private Application app;
    private Toothbrush brush;

    @Before
    public void setUp() throws Exception {
        brush = Fresh.paired();
        app = RuntimeEnvironment.getApplication();
    }

    private static Calendar day(int month, int day, int second) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), month, day, 0, 0, second);
        return c;
    }

    private Activity open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static float column(Activity a, int i) {
        ColumnChartView chart = a.findViewById(R.id.analysis_ccv);
        return chart.getColumnChartData().getColumns().get(i).getValues().get(0).getValue();
    }

    private static String prompt(Activity a) {
        return ((TextView) a.findViewById(R.id.analysis_tv_prompt)).getText().toString();
    }

    @Test
    public void chartsWeekMonthAndYearFromImportedRecords() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH), today = now.get(Calendar.DAY_OF_MONTH);
        int otherMonth = month == 0 ? 1 : 0;
        brush.addRecord(day(month, today, 1), 60);
        brush.addRecord(day(month, today, 2), 120);
        brush.addRecord(day(otherMonth, 15, 0), 150);
        Fresh.importHistory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int weekColumn = now.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek() + 1;

        Activity duration = open(main, R.id.dash_rl_duration);
        assertEquals(90, column(duration, weekColumn), 0);
        assertEquals(app.getString(R.string.analysis_duration1, "1' 30''"), prompt(duration));
        duration.findViewById(R.id.analysis_btn_month).performClick();
        assertEquals(90, column(duration, today), 0);
        duration.findViewById(R.id.analysis_btn_year).performClick();
        assertEquals(90, column(duration, month + 1), 0);
        assertEquals(150, column(duration, otherMonth + 1), 0);

        Activity frequency = open(main, R.id.dash_rl_frequency);
        assertEquals(2, column(frequency, weekColumn), 0);
        assertEquals(app.getString(R.string.analysis_freq1, "2"), prompt(frequency));
        frequency.findViewById(R.id.analysis_btn_month).performClick();
        assertEquals(2, column(frequency, today), 0);
        frequency.findViewById(R.id.analysis_btn_year).performClick();
        assertEquals(2, column(frequency, month + 1), 0);
        assertEquals(1, column(frequency, otherMonth + 1), 0);

        Activity surface = open(main, R.id.dash_rl_surface);
        assertEquals(75, column(surface, weekColumn), 0);
        assertEquals(app.getString(R.string.analysis_surface, "100%", "75%"), prompt(surface));
        surface.findViewById(R.id.analysis_btn_month).performClick();
        assertEquals(75, column(surface, today), 0);
        surface.findViewById(R.id.analysis_btn_year).performClick();
        assertEquals(75, column(surface, month + 1), 0);
        assertEquals(100, column(surface, otherMonth + 1), 0);
    }
}
