/*
 * Tests TimerService, which syncs brushing records from a bonded Toothbrush and posts
 * notifications for the clocks in Common.userInfo. pairAndSync pairs through
 * DeviceManagerActivity, runs the TimerService intent that pairing started, and reads back the
 * rows DBHelper stored. The clock tests create the service directly and count notifications. reset
 * installs and bonds the brush before each test, and time passes only while the main looper is
 * idled.
 */
package com.jalribex.teethcare.receiver;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.settingpage.DeviceManagerActivity;
import com.jalribex.teethcare.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    Application app;
    Toothbrush brush;

    @Before
    public void reset() throws Exception {
        Fresh.app();
        app = RuntimeEnvironment.getApplication();
        brush = Toothbrush.install(app);
        brush.bond();
    }

    /**
     * Months are given from 1 and shifted to Calendar's 0-based field. Milliseconds are zeroed so
     * two calls with the same fields give equal times, e.g. at(2024, 3, 5, 7, 30, 0) is
     * 07:30:00.000 on 5 March 2024.
     */
    private static Calendar at(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.set(y, mo - 1, d, h, mi, s);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // Pairs the bonded brush on the device screen; after discovery it starts TimerService with
    // the sync command, which Robolectric then runs as Android would. Returns the stored rows.
    private List<BrushingRecord> pairAndSync(Runnable whileSyncing) {
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        dm.findViewById(R.id.deviceManager_btn_pair).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cleared after the pair click so that only services started while the looper runs below
        // are seen.
        shadowOf(app).clearStartedServices();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The last TimerService intent found wins; if none was started, sync stays null and the
        // next line fails.
        Intent sync = null;
        for (Intent started : shadowOf(app).getAllStartedServices())  // binding BleService counts too
            if (started.getComponent().getClassName().equals(TimerService.class.getName()))
                sync = started;
        assertEquals(TimerService.COMMAND_SYNC, sync.getIntExtra(TimerService.EXTRA_COMMAND_ID, 0));
        // Runs onCreate and onStartCommand with flags 0 and start id 1. whileSyncing runs before
        // the looper is idled, so whatever it sends reaches the service during the sync.
        Robolectric.buildService(TimerService.class, sync).create().startCommand(0, 1);
        whileSyncing.run();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return DBHelper.getDbHelper(app).queryBrushReocords();
    }

    @Test
    public void syncStoresNewRecordsBatteryAndSyncTime() {
        // The last sync was on 1 March, so the 28 February record is left out and only the two 5
        // March records are stored.
        Common.userInfo.setLastSyncTime(at(2024, 3, 1, 0, 0, 0).getTimeInMillis());
        brush.addRecord(at(2024, 2, 28, 7, 0, 0), 120);   // synced before
        brush.addRecord(at(2024, 3, 5, 7, 30, 0), 120);
        brush.addRecord(at(2024, 3, 5, 21, 15, 9), 90);
        brush.battery = 64;

        List<BrushingRecord> rows = pairAndSync(() -> { });
        assertEquals(2, rows.size());
        // The later record is the second row. The new last-sync time must lie past it, and the
        // battery of 64 is copied into Common.battery.
        assertEquals(at(2024, 3, 5, 21, 15, 9).getTime(), rows.get(1).getStartTime().getTime());
        assertEquals(90, rows.get(1).getTotalTime());
        assertEquals(75, rows.get(1).getPercent());
        assertEquals(1, rows.get(1).getType());
        assertEquals(64, Common.battery);
        UserInfo stored = UserInfo.getUserInfoFromSharedPreferences(app);
        assertEquals(20, stored.getScore());
        assertTrue(stored.getLastSyncTime() > at(2024, 3, 5, 21, 15, 9).getTimeInMillis());
    }

    // A 35-byte pattern record as the app saves it on the brush: hour + 0x30, area flags 19-34.
    private static byte[] pattern(int seconds, int flags) {
        // Bytes 7 and 8 hold the duration low byte first, so 300 s is 0x2C then 0x01. The array is
        // padded with zeros to 35 bytes, and bit i of flags sets byte 19 + i to 10.
        byte[] r = {35, 0x24, 0x04, 0x01, 0x38, 0x05, 0x00, (byte) seconds, (byte) (seconds >> 8)};
        r = Arrays.copyOf(r, 35);
        for (int i = 0; i < 16; i++)
            if ((flags >> i & 1) != 0) r[19 + i] = 10;
        return r;
    }

    @Test
    public void recordRulesRangesTypesAndShortFrames() {
        // Type 1 records are kept from 30 to 180 s inclusive and pattern records from 30 to 300 s,
        // so four of the seven are dropped and three rows remain.
        brush.addRecord(at(2019, 12, 31, 23, 59, 58), 29);   // type 1 below 30 s
        brush.addRecord(at(2019, 12, 31, 23, 59, 58), 30);
        brush.addRecord(at(2019, 12, 31, 23, 59, 59), 180);
        brush.addRecord(at(2019, 12, 31, 23, 59, 59), 181);  // type 1 above 180 s
        // These flags set bits 0-3, 13 and 15, so bytes 19-22, 32 and 34 become 10.
        brush.records.add(pattern(300, 0b1010_0000_0000_1111));
        brush.records.add(pattern(301, 0xFFFF));            // type 0 above 300 s
        brush.records.add(pattern(29, 0xFFFF));             // type 0 below 30 s

        List<BrushingRecord> rows = pairAndSync(() -> {
            // Short and zero-padded 0x15 frames sent during the sync must add no rows, so the
            // count stays 3.
            brush.sendReport(new byte[]{0x15});
            brush.sendReport(new byte[]{0x15, 0, 0x24, 0x01, 0x01});
            brush.sendReport(Arrays.copyOf(new byte[]{0x15, 0, 0x24, 0x01, 0x01, 0x38}, 20));
        });
        assertEquals(3, rows.size());
        assertEquals(at(2019, 12, 31, 23, 59, 58).getTime(), rows.get(0).getStartTime().getTime());
        assertEquals(25, rows.get(0).getPercent());
        assertEquals(100, rows.get(1).getPercent());
        BrushingRecord p = rows.get(2);
        assertEquals(0, p.getType());
        assertEquals(at(2024, 4, 1, 8, 5, 0).getTime(), p.getStartTime().getTime());
        assertEquals(300, p.getTotalTime());
        assertEquals(37, p.getPercent());
        int[] areas = {p.getArea1(), p.getArea2(), p.getArea3(), p.getArea4(), p.getArea5(), p.getArea6()};
        assertEquals("[5, 5, 0, 0, 0, 5]", Arrays.toString(areas));
        assertEquals(30, Common.userInfo.getScore());
    }

    private int posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void eachClockMatchesItsOwnHourMinuteAndWeekday() throws Exception {
        Calendar now = Fresh.now();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so today's bit ranges from 1 up to 64
        // and 127 sets all seven days; a Wednesday gives 1 << 3 = 8.
        int today = 1 << (now.get(Calendar.DAY_OF_WEEK) - 1);
        String time = String.format("%02d:%02d", hour, minute);
        Common.userInfo.setClockSwitch1(true);
        Common.userInfo.setClockSwitch2(true);
        Common.userInfo.setClockSwitch3(true);
        Common.userInfo.setClockSwitch4(true);
        Common.userInfo.setClockTime1(time);
        Common.userInfo.setClockDayOfWeek1(today);
        Common.userInfo.setClockTime2(time);
        Common.userInfo.setClockDayOfWeek2(127 & ~today);                 // every day but today
        Common.userInfo.setClockTime3(time);
        Common.userInfo.setClockDayOfWeek3(today);
        // (hour + 1) % 24 moves clock 4 an hour on, wrapping 23 to 0, so it cannot match the
        // current hour.
        Common.userInfo.setClockTime4(String.format("%02d:%02d", (hour + 1) % 24, minute));
        Common.userInfo.setClockDayOfWeek4(today);

        // Creating the service runs a check at once. Clocks 1 and 3 match hour, minute and day;
        // clock 2 lacks today's bit and clock 4 is an hour off.
        Robolectric.buildService(TimerService.class).create();
        ShadowLooper.idleMainLooper();
        assertEquals(2, posted());                                         // clocks 1 and 3

        // The matches are swapped: clock 1 goes off, clock 2 gains today's bit and clock 3 moves a
        // minute on. The next check adds exactly one notification.
        Common.userInfo.setClockSwitch1(false);                            // matching, but off
        Common.userInfo.setClockDayOfWeek2(today);
        Common.userInfo.setClockTime3(String.format("%02d:%02d", hour, (minute + 1) % 60));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);                 // the next minute's check
        assertEquals(3, posted());                                         // clock 2 only
    }

    @Test
    public void aStoppedServiceChecksNoClockAndTakesNoMoreData() throws Exception {
        Fresh.connect().disconnect();                                      // the sync gets no end
        String time = String.format("%1$tH:%1$tM", Fresh.now());
        Common.userInfo.setClockSwitch1(true);
        Common.userInfo.setClockTime1(time);
        Common.userInfo.setClockDayOfWeek1(127);
        // The service is created, given the sync command and destroyed before any looper time
        // passes.
        TimerService service = Robolectric.buildService(TimerService.class, new Intent(app, TimerService.class)
                .putExtra(TimerService.EXTRA_COMMAND_ID, TimerService.COMMAND_SYNC)).create().startCommand(0, 1).destroy().get();
        // Whatever the start-up check posted is the baseline. A minute later nothing more appears,
        // and none of the registered receivers is the destroyed service's receiver.
        int shown = posted();                                              // the check at start
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(shown, posted());
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            assertNotSame(service.receiver, w.broadcastReceiver);
    }
}
