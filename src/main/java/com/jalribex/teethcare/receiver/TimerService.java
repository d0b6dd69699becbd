/*
 * Runs brushing reminders and syncs brushing records from the toothbrush. When created, it starts
 * a minute-by-minute check of the four user alarms in Common.userInfo and posts a notification for
 * each enabled alarm whose time and weekday match now. A COMMAND_SYNC start registers the BLE data
 * receiver and asks the device for its battery level. The 0x13 battery reply triggers a request
 * for brushing data. Each 0x15 packet after that is parsed into a BrushingRecord and stored
 * through DBHelper. The 0x15, 0xFF packet ends the sync, stamps the last sync time and unregisters
 * the receiver.
 */
package com.jalribex.teethcare.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.Util;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class TimerService extends Service {
    /**
     * Read with a default of 0, so an intent without this extra matches no command and does
     * nothing.
     */
    public static final String EXTRA_COMMAND_ID = "COMMAND_ID";
    public static final int COMMAND_SYNC = 0xAA5;
    /**
     * Static, so the counter is shared by every instance in the process. It rises by one per
     * notification, so each reminder gets its own id and does not replace an earlier one still
     * showing.
     */
    public static int NOTIFICATION_ID = 0x26A0;

    DBHelper dbHelper = null;
    /**
     * Replaced in onCreate. Service callbacks run on the main thread, so both handlers post to the
     * main Looper.
     */
    Handler handler = new Handler();
    NotificationManager mNotificationManager;

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null) {
            // Only COMMAND_SYNC is acted on. Any other value, including the default 0, falls
            // through to the superclass.
            int command_id = intent.getIntExtra(EXTRA_COMMAND_ID, 0);
            if (COMMAND_SYNC == command_id) {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE");
                // The receiver is registered once per sync command and unregistered when the
                // end-of-records packet (0x15, 0xFF) arrives or the service is destroyed.
                registerReceiver(receiver, intentFilter);
                // Starts the sync chain. The battery reply (0x13) handled in receiver is what
                // requests the brushing records.
                MainActivity.mDevice.getBattery();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only when the current hour and minute equal clock_time and today's bit is set
     * in day_of_week. The comparison is to the minute, so the caller has to check about once per
     * minute to catch a match.
     */
    private boolean isTimerMatched(String clock_time, int day_of_week) {
        boolean time_matched = false, week_matched = false;

        Calendar c = Calendar.getInstance();
        // Expects "HH:MM": characters 0-1 are the hour and everything after index 3 is the minute,
        // so "07:30" gives hour 7 and minute 30. A shorter or non-numeric string throws.
        int hour = Integer.parseInt(clock_time.substring(0, 2));
        int minute = Integer.parseInt(clock_time.substring(3));
        if (c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) == minute) {
            time_matched = true;
        }

        // day_of_week is a bit mask with bit 0 for Sunday up to bit 6 for Saturday. For example,
        // 62 (2+4+8+16+32) matches Monday to Friday, and 0 matches no day.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && (day_of_week & 1) != 0) {
            week_matched = true;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && (day_of_week & 2) != 0) {
            week_matched = true;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && (day_of_week & 4) != 0) {
            week_matched = true;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && (day_of_week & 8) != 0) {
            week_matched = true;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && (day_of_week & 16) != 0) {
            week_matched = true;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && (day_of_week & 32) != 0) {
            week_matched = true;
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && (day_of_week & 64) != 0) {
            week_matched = true;
        }
        return time_matched && week_matched;
    }

    /**
     * Checks all four alarm slots on every run, so two slots set to the same minute produce two
     * separate notifications.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (Common.userInfo.isClockSwitch1() && isTimerMatched(Common.userInfo.getClockTime1(), Common.userInfo.getClockDayOfWeek1())) {
                sendNotification();
            }
            if (Common.userInfo.isClockSwitch2() && isTimerMatched(Common.userInfo.getClockTime2(), Common.userInfo.getClockDayOfWeek2())) {
                sendNotification();
            }
            if (Common.userInfo.isClockSwitch3() && isTimerMatched(Common.userInfo.getClockTime3(), Common.userInfo.getClockDayOfWeek3())) {
                sendNotification();
            }
            if (Common.userInfo.isClockSwitch4() && isTimerMatched(Common.userInfo.getClockTime4(), Common.userInfo.getClockDayOfWeek4())) {
                sendNotification();
            }
            // Reschedules itself 60 seconds later, which keeps the check running until onDestroy
            // removes the callback.
            handler.postDelayed(this, 1000 * 60);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // DBHelper.getDbHelper must be called before any 0x15 record arrives, because the receiver
        // inserts through dbHelper.
        dbHelper = DBHelper.getDbHelper(getApplicationContext());
        handler = new Handler();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs the first alarm check at once rather than waiting a minute.
        handler.post(mTimerRunnable);

    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting alarm loop. Without this it would keep the service instance
        // reachable through the Handler queue.
        handler.removeCallbacks(mTimerRunnable);
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // No sync was waiting for its end-of-records packet.
        }
        super.onDestroy();
    }

    /**
     * Keeps its TimerService only through a WeakReference. handleMessage ignores every message.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TimerService> activityWeakReference;

        public MyHandler(TimerService activity) {
            super();
            activityWeakReference = new WeakReference<TimerService>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
        }
    }

    MyHandler mHandler;


    /**
     * Handles the reply packets of a sync started by onStartCommand. Byte 0 is the packet type and
     * byte 1 is a subtype or value. Every other byte layout below is read at fixed offsets.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final byte[] txValue = intent.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");
            // Packets shorter than two bytes are dropped before any index is read.
            if (txValue == null || txValue.length < 2) {
                return;
            }
            if (txValue[0] == (byte) 0x13) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so a raw byte of -1
                // becomes 255.
                Common.battery = (txValue[1] & 0x000000FF);
                // Asks for brushing data only after the battery reply, which keeps the two
                // requests in order.
                MainActivity.mDevice.getBrushingData((byte) 0);
            } else if (txValue[0] == (byte) 0x15) {
                if (txValue[1] == (byte) 0xFF) {
                    // Sets the last sync time only on the end packet. Records stored during this
                    // sync were all newer than the previous sync time.
                    Common.userInfo.setLastSyncTime(Calendar.getInstance().getTimeInMillis());
                    Common.userInfo.SyncToLocal(getApplicationContext());
                    TimerService.this.unregisterReceiver(this);
                } else {
                    // A record needs bytes 2 to 9 (date, time and duration), so anything shorter
                    // is ignored.
                    if (txValue.length < 10) {
                        return;
                    }
                    Calendar data_c = Calendar.getInstance();

                    int type = 1;
                    int year = Util.ConvertBCD2Decimal(txValue[2]) + 2000;
                    // The month is reduced by one because Calendar months start at 0. The year is
                    // offset from 2000.
                    int mon = Util.ConvertBCD2Decimal(txValue[3]) - 1;
                    int day = Util.ConvertBCD2Decimal(txValue[4]);
                    int hour = 0;
                    // An hour byte of 0x24 or more marks a pattern record (type 0). It is shifted
                    // down by 0x30 before conversion, so 0x38 is read as 0x08. Lower values are
                    // plain records (type 1).
                    if (txValue[5] >= 0x24) {
                        type = 0;
                        hour = Util.ConvertBCD2Decimal(((byte) (txValue[5] - 0x30)));
                    } else {
                        hour = Util.ConvertBCD2Decimal(txValue[5]);
                    }
                    // Pattern records read flags up to index 35, so they need at least 36 bytes.
                    if (type == 0 && txValue.length < 36) {
                        return;
                    }

                    int min = Util.ConvertBCD2Decimal(txValue[6]);
                    int sec = Util.ConvertBCD2Decimal(txValue[7]);
                    // Calendar.set leaves the milliseconds of the current instant in data_c, so
                    // the stored start time carries them.
                    data_c.set(year, mon, day, hour, min, sec);


                    // Records at or before the last sync time are skipped, so a record already
                    // stored is not inserted again on the next sync.
                    if(data_c.getTimeInMillis() > Common.userInfo.getLastSyncTime()) {
                        // The duration is a little-endian 16-bit count. Bytes 0x2C and 0x01 give
                        // 44 + 256 = 300.
                        int totalTime = (txValue[8] & 0x000000FF) + ((txValue[9] << 8) & 0x0000FF00);
                        // Plain records are kept only for 30 to 180, and pattern records for 30 to
                        // 300. Anything outside is dropped without being stored or scored.
                        if(type == 1 ? totalTime >= 30 && totalTime <= 180 : totalTime >= 30 && totalTime <= 300) {
                            BrushingRecord record = new BrushingRecord();
                            record.setTotalTime(totalTime);
                            record.setStartTime(data_c);
                            record.setType(type);
                            int percent = 0;
                            int pattern_count = 0;
                            // Bytes 20 to 35 are 16 flags, and 0x0A means set. Each flag adds a
                            // weight (1, 2 or 4) to its area value and one to pattern_count. Areas
                            // 1 and 2 use two flags weighted 1 and 4, and areas 3 to 6 use three
                            // flags weighted 1, 2 and 4.
                            if (type == 0) // Pattern
                            {
                                int r_1 = 0;
                                int r_2 = 0;
                                int r_3 = 0;
                                int r_4 = 0;
                                int r_5 = 0;
                                int r_6 = 0;

                                if (txValue[20] == (byte) 0x0A) {
                                    r_1 += 1;
                                    pattern_count++;
                                }
                                if (txValue[21] == (byte) 0x0A) {
                                    r_1 += 4;
                                    pattern_count++;
                                }
                                if (txValue[22] == (byte) 0x0A) {
                                    r_2 += 1;
                                    pattern_count++;
                                }
                                if (txValue[23] == (byte) 0x0A) {
                                    r_2 += 4;
                                    pattern_count++;
                                }

                                if (txValue[24] == (byte) 0x0A) {
                                    r_3 += 1;
                                    pattern_count++;
                                }
                                if (txValue[25] == (byte) 0x0A) {
                                    r_3 += 2;
                                    pattern_count++;
                                }
                                if (txValue[26] == (byte) 0x0A) {
                                    r_3 += 4;
                                    pattern_count++;
                                }

                                if (txValue[27] == (byte) 0x0A) {
                                    r_4 += 1;
                                    pattern_count++;
                                }
                                if (txValue[28] == (byte) 0x0A) {
                                    r_4 += 2;
                                    pattern_count++;
                                }
                                if (txValue[29] == (byte) 0x0A) {
                                    r_4 += 4;
                                    pattern_count++;
                                }

                                if (txValue[30] == (byte) 0x0A) {
                                    r_5 += 1;
                                    pattern_count++;
                                }
                                if (txValue[31] == (byte) 0x0A) {
                                    r_5 += 2;
                                    pattern_count++;
                                }
                                if (txValue[32] == (byte) 0x0A) {
                                    r_5 += 4;
                                    pattern_count++;
                                }

                                if (txValue[33] == (byte) 0x0A) {
                                    r_6 += 1;
                                    pattern_count++;
                                }
                                if (txValue[34] == (byte) 0x0A) {
                                    r_6 += 2;
                                    pattern_count++;
                                }
                                if (txValue[35] == (byte) 0x0A) {
                                    r_6 += 4;
                                    pattern_count++;
                                }

                                record.setArea1(r_1);
                                record.setArea2(r_2);
                                record.setArea3(r_3);
                                record.setArea4(r_4);
                                record.setArea5(r_5);
                                record.setArea6(r_6);
                            }
                            if (type == 1) {
                                // The percent is the duration over the user's target brush time.
                                // 90 over 120 gives 75. A target of 0 gives an infinite float,
                                // which casts to Integer.MAX_VALUE and is then capped to 100.
                                percent = ((int) (((float) totalTime / Common.userInfo.getBrushTime()) * 100));
                            } else {
                                // The percent is the set flags out of 16. 12 flags give 75.
                                percent = (int) ((((float) pattern_count) / 16) * 100);
                            }
                            // The cap matters for plain records longer than the target brush time.
                            // The pattern percent cannot exceed 100.
                            if (percent > 100) {
                                percent = 100;
                            }
                            record.setPercent(percent);
                            dbHelper.insertBrushRecord(record);

                            // Every stored record adds 10 points, and userInfo is saved at once so
                            // the score survives even if the end packet never comes.
                            Common.userInfo.setScore(Common.userInfo.getScore() + 10);
                            Common.userInfo.SyncToLocal(getApplicationContext());
                        }
                    }

                }
            }

        }
    };

    /**
     * Builds the greeting from the current hour and posts it under a fresh NOTIFICATION_ID.
     */
    private void sendNotification() {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Calendar c = Calendar.getInstance();
        String content = "";
        // Hours 1 to 10 use strings104, 11 to 12 use strings110, 13 to 17 use strings111.
        // Everything else, 18 to 23 and 0, falls to the last branch, so 00:30 uses strings105.
        if (c.get(Calendar.HOUR_OF_DAY) >= 1 && c.get(Calendar.HOUR_OF_DAY) < 11) {
            content = getResources().getString(R.string.strings104) + Common.userInfo.getNickName() + getResources().getString(R.string.strings106);
        } else if (c.get(Calendar.HOUR_OF_DAY) >= 11 && c.get(Calendar.HOUR_OF_DAY) < 13) {
            content = getResources().getString(R.string.strings110) + Common.userInfo.getNickName() + getResources().getString(R.string.strings106);
        } else if (c.get(Calendar.HOUR_OF_DAY) >= 13 && c.get(Calendar.HOUR_OF_DAY) < 18) {
            content = getResources().getString(R.string.strings111) + Common.userInfo.getNickName() + getResources().getString(R.string.strings106);
        } else {
            // Only this branch puts spaces around the nickname. The other branches join the
            // strings directly.
            content = getResources().getString(R.string.strings105) + " " + Common.userInfo.getNickName() + " " + getResources().getString(R.string.strings106);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.icon_app)
                        .setContentTitle(getResources().getString(R.string.notification_title))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                        .setContentText(content)
                        .setDefaults(Notification.DEFAULT_SOUND);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // Increments after posting, so the next reminder does not overwrite this one.
        NOTIFICATION_ID++;
    }
}
