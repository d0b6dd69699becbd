/*
 * Builds command frames for a BLE toothbrush device and writes them through the characteristic
 * held by the Bledevice superclass. Most commands use a 16-byte frame with the command code in
 * byte 0, parameters from byte 1 on, and byte 15 set by crc16 to the wrapped sum of bytes 0 to 14.
 * saveBrushRecord instead sends a 35-byte frame with no checksum. Every send goes through
 * sendData, which writes only while connected, so commands issued before a connection are dropped
 * rather than queued.
 */
package com.jalribex.teethcare.utils;

import android.content.Context;

import com.jalribex.cuptime.blesdk.Bledevice;
import com.jalribex.teethcare.javabeans.BrushingRecord;

import java.util.Calendar;

public class BraceletDevice extends Bledevice {
    public BraceletDevice(Context context, String address) {
        super(context, address);
    }

    public BraceletDevice(Context context) {
        super(context);
    }

    /**
     * The address is stored first so that both paths use it: an existing service is pointed at the
     * device directly, and otherwise initServiceIntent from the superclass is called.
     */
    public void connected(String address) {
        this.deviceMac = address;
        if (bleService != null) {
            bleService.initBluetoothDevice(deviceMac, context);
        } else {
            initServiceIntent();
        }
    }

    public void sendData(byte[] data) {
        // Both checks must pass; otherwise the frame is discarded without error and the caller
        // gets no signal.
        if (shujuCharateristic != null && isConnected()) {
            shujuCharateristic.setValue(data);
            writeValue(shujuCharateristic);
        }
    }

    /**
     * 同步时间
     *
     * @param instance
     */
    public void syncTime(Calendar instance) {
        byte[] data = new byte[16];
        data[0] = 1;
        // The year is sent as its offset from 2000 so that it fits one byte, and Calendar.MONTH is
        // zero-based, hence the +1 on the next line.
        data[1] = Util.ConvertDecimal2BCD((byte) (instance.get(Calendar.YEAR) - 2000));
        data[2] = Util.ConvertDecimal2BCD((byte) (instance.get(Calendar.MONTH) + 1));
        data[3] = Util.ConvertDecimal2BCD((byte) instance.get(Calendar.DAY_OF_MONTH));
        data[4] = Util.ConvertDecimal2BCD((byte) instance.get(Calendar.HOUR_OF_DAY));
        data[5] = Util.ConvertDecimal2BCD((byte) instance.get(Calendar.MINUTE));
        data[6] = Util.ConvertDecimal2BCD((byte) instance.get(Calendar.SECOND));
        // The checksum must be computed last, after every payload byte is set, because it sums
        // bytes 0 to 14.
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 获取时间
     */
    public void getTime() {
        byte[] data = new byte[16];
        data[0] = 0x41;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 设置刷牙时间
     *
     * @param totalTime
     */
    public void setBrushingTime(int totalTime) {
        byte[] data = new byte[16];
        data[0] = 0x06;
        // Each case splits the total over four bytes that add up to it: 90 gives 20+25+25+20, 150
        // gives 35+40+40+35 and 180 gives 40+50+50+40. Any other value falls to 30 each, which
        // totals 120.
        switch (totalTime) {
            case 90:
                data[1] = 20;
                data[2] = 25;
                data[3] = 25;
                data[4] = 20;
                break;
            case 150:
                data[1] = 35;
                data[2] = 40;
                data[3] = 40;
                data[4] = 35;
                break;
            case 180:
                data[1] = 40;
                data[2] = 50;
                data[3] = 50;
                data[4] = 40;
                break;
            default:
                data[1] = 30;
                data[2] = 30;
                data[3] = 30;
                data[4] = 30;
                break;
        }
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 获取刷牙时间
     */
    public void getBrushingTime() {
        byte[] data = new byte[16];
        data[0] = 7;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 获取刷牙数据
     *
     * @param count
     */
    public void getBrushingData(byte count) {
        byte[] data = new byte[16];
        data[0] = 0x15;
        data[1] = count;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 获取版本
     */
    public void getVersion() {
        byte[] data = new byte[16];
        data[0] = 0x27;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 软件复位
     */
    public void mcuReset() {
        byte[] data = new byte[16];
        data[0] = 0x2E;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 软件升级
     */
    public void upgradeFirmware() {
        byte[] data = new byte[16];
        data[0] = 0x47;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 恢复出厂设置
     */
    public void factoryReset() {
        byte[] data = new byte[16];
        data[0] = 0x12;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 刷牙引导
     *
     * @param cloud
     * @param area
     */
    public void guideBrushing(byte cloud, byte area) {
        byte[] data = new byte[16];
        data[0] = 0x19;
        data[1] = cloud;
        data[2] = area;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 获取刷牙状态
     */
    public void getBrushingStatus() {
        byte[] data = new byte[16];
        data[0] = 0x21;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 获取电池状况
     */
    public void getBattery() {
        byte[] data = new byte[16];
        data[0] = 0x13;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * 设置档位
     *
     * @param MovementMode
     */
    public void setGear(byte MovementMode) {
        byte[] data = new byte[16];
        data[0] = 0x21;
        data[1] = 1;
        data[2] = MovementMode;
        data[15] = crc16(data);
        sendData(data);
    }

    /**
     * Returns the sum of bytes 0 to 14 kept to one byte, so overflow wraps: a frame with only byte
     * 0 set to 0x41 yields 0x41, while bytes of 0x80 and 0x90 yield 0x10. The frame must hold at
     * least 15 bytes.
     */
    public byte crc16(byte[] frame) {
        byte crc = 0x00;
        for (int i = 0; i < 15; i++) {
            crc += frame[i];
        }
        return crc;
    }

    /**
     * Computes the same wrapped sum over bytes 0 to 18, so it needs a frame of at least 19 bytes.
     */
    public byte crc20(byte[] frame) {
        byte crc = 0x00;
        for (int i = 0; i < 19; i++) {
            crc += frame[i];
        }
        return crc;
    }

    /**
     * 保存刷牙记录
     *
     * @param brushingRecord
     */
    public void saveBrushRecord(BrushingRecord brushingRecord) {
        // Byte 0 holds 35, equal to the frame length; bytes 9 to 18 stay zero, and no checksum is
        // appended.
        byte[] data = new byte[35];
        data[0] = 35;

        final int Y = brushingRecord.getStartTime().get(Calendar.YEAR) - 2000;
        final int M = brushingRecord.getStartTime().get(Calendar.MONTH) + 1;
        final int D = brushingRecord.getStartTime().get(Calendar.DAY_OF_MONTH);
        final int h = brushingRecord.getStartTime().get(Calendar.HOUR_OF_DAY);
        final int m = brushingRecord.getStartTime().get(Calendar.MINUTE);
        final int s = brushingRecord.getStartTime().get(Calendar.SECOND);

        data[1] = Util.ConvertDecimal2BCD((byte) (Y));
        data[2] = Util.ConvertDecimal2BCD((byte) (M));
        data[3] = Util.ConvertDecimal2BCD((byte) (D));
        // 0x30 is added to the converted hour, and the cast keeps the low 8 bits of the result.
        data[4] = (byte) (Util.ConvertDecimal2BCD((byte) (h)) + 0x30);
        data[5] = Util.ConvertDecimal2BCD((byte) (m));
        data[6] = Util.ConvertDecimal2BCD((byte) (s));
        // The total time goes out little-endian in two bytes: 300 is 0x012C, so byte 7 is 0x2C and
        // byte 8 is 0x01, and values above 65535 lose their high bits.
        data[7] = (byte) (brushingRecord.getTotalTime() & 0xff);
        data[8] = (byte) ((brushingRecord.getTotalTime() >> 8) & 0xff);

        // Each tested bit of an area value sets one byte from 19 to 34 to 10 and leaves it zero
        // otherwise. Areas 1 and 2 test only bits 0x01 and 0x04, while areas 3 to 6 test 0x01,
        // 0x02 and 0x04, which gives 16 bytes in all.
        if ((brushingRecord.getArea1() & 0x01) != 0)
            data[19] = 10;
        if ((brushingRecord.getArea1() & 0x04) != 0)
            data[20] = 10;
        if ((brushingRecord.getArea2() & 0x01) != 0)
            data[21] = 10;
        if ((brushingRecord.getArea2() & 0x04) != 0)
            data[22] = 10;
        if ((brushingRecord.getArea3() & 0x01) != 0)
            data[23] = 10;
        if ((brushingRecord.getArea3() & 0x02) != 0)
            data[24] = 10;
        if ((brushingRecord.getArea3() & 0x04) != 0)
            data[25] = 10;
        if ((brushingRecord.getArea4() & 0x01) != 0)
            data[26] = 10;
        if ((brushingRecord.getArea4() & 0x02) != 0)
            data[27] = 10;
        if ((brushingRecord.getArea4() & 0x04) != 0)
            data[28] = 10;
        if ((brushingRecord.getArea5() & 0x01) != 0)
            data[29] = 10;
        if ((brushingRecord.getArea5() & 0x02) != 0)
            data[30] = 10;
        if ((brushingRecord.getArea5() & 0x04) != 0)
            data[31] = 10;
        if ((brushingRecord.getArea6() & 0x01) != 0)
            data[32] = 10;
        if ((brushingRecord.getArea6() & 0x02) != 0)
            data[33] = 10;
        if ((brushingRecord.getArea6() & 0x04) != 0)
            data[34] = 10;
        sendData(data);
    }

}
