/*
 * Drives a BLE toothbrush device by building command frames whose first byte is an opcode and
 * passing them to the base class write methods. It also decodes incoming frames taken from an
 * Intent and hands them to registered callbacks. Incoming frames are routed by their first byte to
 * the brushing-count, button-press or time callback. getTime registers its callback before sending
 * the request, so the reply can reach it.
 */
package com.jalribex.cuptime.blesdk;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BabyBrushBleOperation extends BaseBleOperation {
    public static final byte BREATHE_LIGHT_GREEN = 3;
    public static final byte BREATHE_LIGHT_RED = 4;
    /**
     * The callbacks stay null until set; Action_RX_data silently drops any frame whose callback is
     * null.
     */
    BrushingCallback brushingCallback = null;
    GetTimeCallback getTimeCallback;
    ButtonPressedCallback buttonPressedCallback = null;


    public interface BrushingCallback {
        void brushingCallback(int count);
    }

    public interface ButtonPressedCallback {
        void onButtonPressedCallback();
    }

    public interface GetTimeCallback {
        void onGetTime(Calendar calendar);
    }

    @Override
    protected void Action_RX_data(Context context, Intent intent) {
        // Assumes the extra is present and non-empty, since the first byte is read without checks.
        final byte[] txValue = intent.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");

        //已刷牙的次数
        if (txValue[0] == 7) {
            if (brushingCallback != null) {
                // The count is a little-endian 16-bit value: bytes 0x2C, 0x01 give 0x012C = 300.
                // The mask after the shift removes the sign extension of txValue[2].
                int brushingCount = (txValue[1] & 0xFF) | ((txValue[2] << 8) & 0xFF00);
                brushingCallback.brushingCallback(brushingCount);
            }
        } else if (txValue[0] == -68) {
            if (buttonPressedCallback != null) {
                buttonPressedCallback.onButtonPressedCallback();
            }
        } else if (txValue[0] == -7) {
            //获取时间
            if (getTimeCallback != null) {
                // Hour, minute, month and day are read as signed bytes. The year is little-endian:
                // 0xE8, 0x07 gives 0x07E8 = 2024.
                int hourOfDay = txValue[1];
                int minute = txValue[2];
                int month = txValue[3];
                int day = txValue[4];
                int year = (txValue[5] & 0xFF) + ((txValue[6] & 0xFF) << 8);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                // The device month is 1-based and Calendar.MONTH is 0-based, so 3 becomes 2.
                // Seconds and milliseconds keep their values from getInstance.
                c.set(Calendar.MONTH, month - 1);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                getTimeCallback.onGetTime(c);
            }
        }
    }


    public BabyBrushBleOperation(Context context) {
        super(context);
    }

    /**
     * 检查密码
     *
     * @param password  string type
     */
    public void checkPassword(String password) {
        // The opcode sits at index 0 and the password bytes (default charset) go from index 1. Any
        // byte left unwritten stays zero.
        byte[] data = new byte[7];
        data[0] = -3;
        byte[] pwd = password.getBytes();
        Util.copyByteArray(pwd, data, 0, 1, 6);
        super.writeCheck(data);
    }


    public void alterPassword(String password) {
        byte[] data = new byte[7];
        data[0] = -2;
        byte[] pwd = password.getBytes();
        Util.copyByteArray(pwd, data, 0, 1, 6);
        super.writeCheck(data);
    }


    /**
     * 发送设置时间指令
     *
     * @param c 时间
     */
    public void setTime(Calendar c) {
        // Frame layout: the opcode, then year slots 1–4, month 5–6, day 7–8, hour 9–10 and minute
        // 11–12, each filled by the BCD helper.
        byte[] data = new byte[13];
        data[0] = -6;
        int year = c.get(Calendar.YEAR);
        byte[] yearBytes = Util.getBytesBCDFromInt(year, 4);
        Util.copyByteArray(yearBytes, data, 0, 1, 4);

        // Adds 1 because Calendar.MONTH is 0-based; this matches the 1-based month decoded in
        // Action_RX_data.
        int month = c.get(Calendar.MONTH) + 1;
        byte[] monthBytes = Util.getBytesBCDFromInt(month, 2);
        Util.copyByteArray(monthBytes, data, 0, 5, 2);

        int day = c.get(Calendar.DAY_OF_MONTH);
        byte[] dayBytes = Util.getBytesBCDFromInt(day, 2);
        Util.copyByteArray(dayBytes, data, 0, 7, 2);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        byte[] hourBytes = Util.getBytesBCDFromInt(hour, 2);
        Util.copyByteArray(hourBytes, data, 0, 9, 2);

        int minute = c.get(Calendar.MINUTE);
        byte[] minuteBytes = Util.getBytesBCDFromInt(minute, 2);
        Util.copyByteArray(minuteBytes, data, 0, 11, 2);

        super.writeTx(data);
    }

    public void getTime(GetTimeCallback callback) {
        // Stored before writing so the -7 reply finds it. It stays set, so later -7 frames also
        // invoke it.
        getTimeCallback = callback;
        byte[] data = new byte[2];
        data[0] = -7;
        data[1] = 'U';
        super.writeTx(data);
    }

    /**
     * 点亮灯
     */
    public void lightOn(byte color, byte time) {
        // Callers can pass BREATHE_LIGHT_GREEN or BREATHE_LIGHT_RED as color; byte 3 stays zero.
        byte[] data = new byte[4];
        data[0] = -8;
        data[1] = color;
        data[2] = time;
        super.writeTx(data);
    }

    public void clearBrushingCount() {
        byte[] data = new byte[3];
        data[0] = -1;
        data[1] = 'F';
        data[2] = 21;
        super.writeTx(data);
    }

    public void setBrushingCallback(BrushingCallback callback) {
        brushingCallback = callback;
    }

    public void setButtonPressedCallback(ButtonPressedCallback callback) {
        buttonPressedCallback = callback;
    }
}
