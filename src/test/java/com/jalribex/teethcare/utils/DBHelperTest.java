/*
 * Imports six device records through the Toothbrush stub and checks each DBHelper query against
 * them. Single records come back newest first. Grouped queries return one row per day or month,
 * with the averaged time and percent and the record count. Where a query takes a last flag, 0
 * leaves only the guided record in each case checked, while 1 takes all.
 */
package com.jalribex.teethcare.utils;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.javabeans.BrushingRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The day, week, month and year queries that History, Dashboard and Analysis read. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Month is the 0-based Calendar constant; minute and second are zeroed so each record starts
     * on the hour.
     */
    private static Calendar at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, 0, 0);
        return c;
    }

    // "MM-dd HH:mm" of each record's start, then its time, count and percent.
    private static List<String> rows(List<BrushingRecord> records) {
        List<String> out = new ArrayList<>();
        for (BrushingRecord r : records)
            out.add(String.format("%1$tm-%1$td %1$tH %2$d %3$d %4$d", r.getStartTime(), r.getTotalTime(),
                    r.getCount(), r.getPercent()));
        return out;
    }

    @Test
    public void dayWeekMonthAndYearQueriesOnImportedRecords() throws Exception {
        Toothbrush brush = Fresh.paired();
        brush.addRecord(at(2025, Calendar.MARCH, 3, 8), 90);      // Monday, %W week 9: 75%
        brush.addRecord(at(2025, Calendar.MARCH, 3, 20), 150);    // 100% (capped)
        brush.addRecord(at(2025, Calendar.MARCH, 9, 9), 100);     // Sunday, still week 9: guided, 12 areas
        // The stub keeps each record as its 35-byte frame, so the third one can be edited before
        // import. Adding 0x30 to the BCD hour byte at index 4 turns 0x09 into 0x39, past the
        // stub's plain hours, which stay under 0x24.
        byte[] guided = brush.records.get(2);
        guided[4] += 0x30;
        Arrays.fill(guided, 19, 31, (byte) 10);
        brush.addRecord(at(2025, Calendar.MARCH, 10, 7), 120);    // Monday, week 10
        brush.addRecord(at(2025, Calendar.JULY, 1, 7), 60);
        brush.addRecord(at(2024, Calendar.DECEMBER, 31, 7), 120);
        Fresh.importHistory();
        DBHelper db = DBHelper.getDbHelper(RuntimeEnvironment.getApplication());

        // A plain record's percent matches its time against 120 seconds: 90 s gives 75, 60 s gives
        // 50 and 120 s gives 100.
        assertEquals(Arrays.asList("03-03 20 150 0 100", "03-03 08 90 0 75"),
                rows(db.queryBrushRecordByDay(at(2025, Calendar.MARCH, 3, 12))));
        assertEquals(Arrays.asList("03-09 09 100 0 75", "03-03 20 150 0 100", "03-03 08 90 0 75"),
                rows(db.queryBrushRecordByWeek(2025, 9, 1)));
        assertEquals(Arrays.asList("03-09 09 100 0 75"), rows(db.queryBrushRecordByWeek(2025, 9, 0)));
        // Month rows average each day. On 03-03, 90 and 150 s give 120 s, and 75 and 100 percent
        // give 87 after 87.5 is truncated. The row shows the day's later start, 20:00.
        assertEquals(Arrays.asList("03-03 20 120 2 87", "03-09 09 100 1 75", "03-10 07 120 1 100"),
                rows(db.queryBrushRecordGroupByMonth(Calendar.MARCH, 2025, 1)));
        assertEquals(Arrays.asList("03-09 09 100 1 75"), rows(db.queryBrushRecordGroupByMonth(Calendar.MARCH, 2025, 0)));
        // Year rows average each month. March's four records give (90+150+100+120)/4 = 115 s and
        // (75+100+75+100)/4 = 87, and the 2024 record falls outside.
        assertEquals(Arrays.asList("03-10 07 115 4 87", "07-01 07 60 1 50"), rows(db.queryBrushRecordGroupByYear(2025, 1)));
        // Four distinct 2025 days: March 3, 9 and 10, and July 1.
        assertEquals(4, db.queryBrushRecordGroupByYearDay(2025, 1).size());
        assertEquals(1, db.queryBrushRecordGroupByYearDay(2025, 0).size());
        assertEquals(4, db.queryBrushRecordByMonth(Calendar.MARCH, 2025, 1).size());
        // Ungrouped, so the two March 3 records count separately: five in 2025 and only the
        // December record in 2024.
        assertEquals(5, db.queryBrushRecordByYear(2025, 1).size());
        assertEquals(1, db.queryBrushRecordByYear(2024, 1).size());
    }
}
