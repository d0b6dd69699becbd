/*
 * Opens each analysis screen from MainActivity's Dashboard rows after records were added on the
 * paired brush and imported. It then reads the column chart values for the week, month and year
 * views, and the prompt text. The first test puts two sessions today and one in another month, and
 * checks averages, counts and surface figures. The second test moves the default locale and time
 * zone so that today is a Sunday in Monday-first weeks. It then checks the week's Sunday column
 * and the number of month columns.
 */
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
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three analysis screens, opened from the Dashboard, chart the imported records. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {
    private Application app;
    private Toothbrush brush;

    @Before
    public void setUp() throws Exception {
        brush = Fresh.paired();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Midnight of a day in the current year, plus the given seconds, so two records on the same
     * day differ only by their second.
     */
    private static Calendar day(int month, int day, int second) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), month, day, 0, 0, second);
        return c;
    }

    private Activity open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // The Dashboard row starts the screen through an intent. The activity named there is built
        // with that same intent, so its extras reach it.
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
        // The first value of column i in the chart currently shown.
        return chart.getColumnChartData().getColumns().get(i).getValues().get(0).getValue();
    }

    private static String prompt(Activity a) {
        return ((TextView) a.findViewById(R.id.analysis_tv_prompt)).getText().toString();
    }

    /** Checks the week, month and year charts: columns holds this weekday, this day, this month and the other month. */
    private static void assertCharts(Activity a, int[] columns, float thisMonth, float otherMonth, String prompt) {
        assertEquals(thisMonth, column(a, columns[0]), 0);
        assertEquals(prompt, prompt(a));
        a.findViewById(R.id.analysis_btn_month).performClick();
        assertEquals(thisMonth, column(a, columns[1]), 0);
        a.findViewById(R.id.analysis_btn_year).performClick();
        assertEquals(thisMonth, column(a, columns[2]), 0);
        assertEquals(otherMonth, column(a, columns[3]), 0);
    }

    @Test
    public void chartsWeekMonthAndYearFromImportedRecords() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH), today = now.get(Calendar.DAY_OF_MONTH);
        // A month in the same year that differs from the current one: January, or February when it
        // is January now.
        int otherMonth = month == 0 ? 1 : 0;
        brush.addRecord(day(month, today, 1), 60);
        brush.addRecord(day(month, today, 2), 120);
        brush.addRecord(day(otherMonth, 15, 0), 150);
        Fresh.importHistory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Column 0 comes before the first label, so the 1-based weekday (Calendar's Sunday = 1),
        // day of month and month number serve directly as column indices.
        int[] columns = {now.get(Calendar.DAY_OF_WEEK), today, month + 1, otherMonth + 1};

        // Worked example: today's records of 60 s and 120 s average 90 s, shown as 1' 30''. The
        // other month's only record is 150 s.
        assertCharts(open(main, R.id.dash_rl_duration), columns, 90, 150,
                app.getString(R.string.analysis_duration1, "1' 30''"));
        // The frequency chart shows two sessions today and one in the other month.
        assertCharts(open(main, R.id.dash_rl_frequency), columns, 2, 1,
                app.getString(R.string.analysis_freq1, "2"));
        assertCharts(open(main, R.id.dash_rl_surface), columns, 75, 100,
                app.getString(R.string.analysis_surface, "100%", "75%"));
    }

    @Test
    public void weekOnASundayWhereMondayIsFirstAndMonthOfItsOwnLength() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.UK);                         // weeks start on Monday
            // Today, by a default time zone moved whole days, becomes the nearest Sunday in a month
            // whose next month has another length (not July or December).
            for (int d = 0; ; d = d > 0 ? -d : 1 - d) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, d);
                int month = c.get(Calendar.MONTH);
                if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && month != Calendar.JULY && month != Calendar.DECEMBER) {
                    // The new offset is the zone's real offset plus d days of 86400000 ms, so
                    // Calendar.getInstance() now reports the chosen Sunday as today.
                    TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(c.getTimeInMillis()) + d * 86400000, "Test"));
                    break;
                }
            }
            Calendar now = Calendar.getInstance();
            brush.addRecord(day(now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 1), 60);
            Fresh.importHistory();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int row : new int[]{R.id.dash_rl_duration, R.id.dash_rl_frequency, R.id.dash_rl_surface}) {
                Activity a = open(main, row);
                // The Sunday record is found in the first day column, not at the end of a
                // Monday-first week.
                assertTrue(column(a, 1) > 0);                       // Sunday, as the labels start
                a.findViewById(R.id.analysis_btn_month).performClick();
                ColumnChartView chart = a.findViewById(R.id.analysis_ccv);
                // The month chart has two more columns than the month has days. The chosen month
                // differs in length from the next one, so a chart sized by the wrong month would
                // fail here.
                assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH) + 2, chart.getColumnChartData().getColumns().size());
            }
        } finally {
            // Puts back the original locale and zone so later tests in the same JVM are not
            // shifted.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
