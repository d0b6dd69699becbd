package com.jalribex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalribex.cuptime.blesdk.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the toothbrush device, built on Robolectric's Bluetooth shadows, for tests and for
 * starting the app without hardware. It advertises as TB1741, accepts the app's GATT connection
 * with a Nordic UART Service, and answers every frame the app writes from its own state, in the
 * layouts the app's parsers read. Replies and reports go out on the main looper, so tests idle it.
 */
public class Toothbrush {
    public static final String MAC = "C4:7A:00:17:41:01";
    public static final String NAME = "TB1741";

    public final BluetoothDevice device;
    public final List<byte[]> written = new ArrayList<>();  // every frame the app wrote
    public final List<byte[]> records = new ArrayList<>();  // 35-byte saveBrushRecord layout
    public int battery = 80;
    public String firmwareVersion = "123";                   // sent as ASCII digits: 1.2.3
    public int status = 0;                                   // 0 idle, 1-5 brushing, 9 charging
    public int mode = 1;
    public final byte[] brushingTimes = {30, 30, 30, 30};    // seconds per quarter
    public int guideCloud, guideArea, lightColor, lightTime, brushingCount;
    public boolean upgradeRequested;
    public String password = "";
    public Boolean passwordAccepted;                         // last -3 check, null before any

    // The device clock runs on Robolectric's clock from the last time it was set.
    private long clockBase = System.currentTimeMillis();
    private long clockSetAt = SystemClock.elapsedRealtime();
    private long brushingStartedAt;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final Handler air = new Handler(Looper.getMainLooper());

    /** Enables the adapter, makes BleService bindable and registers the toothbrush at MAC. */
    public static Toothbrush install(Context context) {
        Application application = (Application) context.getApplicationContext();
        shadowOf(adapter()).setEnabled(true);
        // Robolectric gives bindService no service unless told (or run with bindRealServices).
        if (!Boolean.getBoolean("robolectric.bindRealServices")) {
            BleService service = Robolectric.setupService(BleService.class);
            shadowOf(application).setComponentNameAndServiceForBindService(
                    new ComponentName(application, BleService.class), service.onBind(null));
        }
        return new Toothbrush(adapter().getRemoteDevice(MAC));
    }

    private Toothbrush(BluetoothDevice device) {
        this.device = device;
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothManager manager() {
        return (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    private static BluetoothAdapter adapter() {
        return manager().getAdapter();
    }

    /** Bonded, with a GATT link the system reports (DeviceManagerActivity's paired path). */
    public void bond() {
        shadowOf(adapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
    }

    /** Feeds every running LE scan one advertisement: flags, then the complete local name. */
    public void advertise(int rssi) {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[31];
        System.arraycopy(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09}, 0, record, 0, 5);
        System.arraycopy(name, 0, record, 5, name.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    // Each connectGatt to this device: offer the UART service, then connect.
    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(BleService.UART_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleService.UART_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BleService.UART_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(BleService.CCC_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        gatt = g;
        notify = tx;
        app = shadow.getGattCallback();
        // The shadow has no write hook: a relay in front of the app's callback sees each write.
        shadow.setGattCallback(new Relay(app));
        air.post(() -> shadow.notifyConnection(MAC));
    }

    /** The toothbrush drops the link (out of range, switched off). */
    public void disconnect() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(MAC);
    }

    /** Sends one notification, if the link is up and the app enabled notifications. */
    public void sendReport(byte[] frame) {
        air.post(() -> {
            BluetoothGatt g = gatt;
            if (g == null || shadowOf(g).isClosed() || !shadowOf(g).isConnected()) return;
            byte[] ccc = notify.getDescriptor(BleService.CCC_DESCRIPTOR_UUID).getValue();
            if (!Arrays.equals(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
            notify.setValue(frame);
            app.onCharacteristicChanged(g, notify);
        });
    }

    public void startBrushing() {
        status = mode >= 1 && mode <= 5 ? mode : 1;
        brushingStartedAt = SystemClock.elapsedRealtime();
        sendReport(frame(0x28, 0x88, 0, 0));
    }

    /** A progress report: area 1 to 16, whether to move on, whether the position is right. */
    public void brushReport(int area, boolean move, boolean correct) {
        sendReport(frame(0x28, area, move ? 1 : 0, correct ? 1 : 0));
    }

    /** Ends the session: a started one is stored as a record and counted; reports 0x99. */
    public void endBrushing() {
        if (brushingStartedAt != 0) {
            long seconds = (SystemClock.elapsedRealtime() - brushingStartedAt) / 1000;
            Calendar start = clock();
            start.setTimeInMillis(start.getTimeInMillis() - seconds * 1000);
            addRecord(start, (int) seconds);
            brushingCount++;
            brushingStartedAt = 0;
        }
        status = 0;
        sendReport(frame(0x28, 0x99, 0, 0));
    }

    public void pressButton() {
        sendReport(new byte[]{-68});
    }

    public void sendBrushingCount() {
        sendReport(new byte[]{7, (byte) brushingCount, (byte) (brushingCount >> 8)});
    }

    /** Stores a record of the device's own: plain BCD hour (under 0x24), no area bytes. */
    public void addRecord(Calendar start, int seconds) {
        byte[] r = {35, bcd(start.get(Calendar.YEAR) - 2000), bcd(start.get(Calendar.MONTH) + 1),
                bcd(start.get(Calendar.DAY_OF_MONTH)), bcd(start.get(Calendar.HOUR_OF_DAY)),
                bcd(start.get(Calendar.MINUTE)), bcd(start.get(Calendar.SECOND)),
                (byte) seconds, (byte) (seconds >> 8)};
        records.add(Arrays.copyOf(r, 35));
    }

    /** The device clock, as last set by 0x01 or -6 and running since. */
    public Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(clockBase + SystemClock.elapsedRealtime() - clockSetAt);
        return c;
    }

    // One frame written by the app.
    private void receive(byte[] d) {
        written.add(d);
        if (d.length == 35 && d[0] == 35) {
            records.add(d);
            return;
        }
        Calendar c = Calendar.getInstance();
        switch (d[0]) {
            case 0x01: // BCD year from 2000, month, day, hour, minute, second; acknowledged
                c.set(2000 + dec(d[1]), dec(d[2]) - 1, dec(d[3]), dec(d[4]), dec(d[5]), dec(d[6]));
                setClock(c);
                sendReport(frame(0x01));
                break;
            case 0x13:
                sendReport(frame(0x13, battery));
                break;
            case 0x27:
                sendReport(frame(0x27, firmwareVersion.charAt(0), firmwareVersion.charAt(1), firmwareVersion.charAt(2)));
                break;
            case 0x21: // 0x21 0x01 <mode> sets the gear, unanswered; otherwise a status request
                if (d[1] == 1) mode = d[2];
                else sendReport(frame(0x21, status));
                break;
            case 0x07:
                sendReport(frame(0x07, brushingTimes[0], brushingTimes[1], brushingTimes[2], brushingTimes[3]));
                break;
            case 0x06:
                System.arraycopy(d, 1, brushingTimes, 0, 4);
                break;
            case 0x15: // 0xFE (sent before unbinding) clears; otherwise every record, then 0xFF
                if (d[1] == (byte) 0xFE) {
                    records.clear();
                    break;
                }
                for (int i = 0; i < records.size(); i++) {
                    byte[] r = new byte[36];
                    r[0] = 0x15;
                    r[1] = (byte) i;
                    System.arraycopy(records.get(i), 1, r, 2, 34);
                    sendReport(r);
                }
                sendReport(frame(0x15, 0xFF));
                break;
            case 0x19: // acknowledged with the same bytes
                guideCloud = d[1];
                guideArea = d[2];
                sendReport(frame(0x19, d[1], d[2]));
                break;
            case 0x47:
                upgradeRequested = true;
                break;
            case -7: // 'U': hour, minute, month, day, year little-endian
                if (d[1] != 'U') break;
                Calendar now = clock();
                int year = now.get(Calendar.YEAR);
                sendReport(new byte[]{-7, (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                        (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                        (byte) year, (byte) (year >> 8)});
                break;
            case -6: // one decimal digit per byte: yyyy MM dd HH mm
                c.set(digits(d, 1, 4), digits(d, 5, 2) - 1, digits(d, 7, 2), digits(d, 9, 2), digits(d, 11, 2), 0);
                setClock(c);
                break;
            case -8:
                lightColor = d[1];
                lightTime = d[2];
                break;
            case -1:
                if (d[1] == 'F' && d[2] == 21) brushingCount = 0;
                break;
            case -2:
                password = text(d);
                break;
            case -3:
                passwordAccepted = password.equals(text(d));
                break;
        }
    }

    private void setClock(Calendar c) {
        clockBase = c.getTimeInMillis();
        clockSetAt = SystemClock.elapsedRealtime();
    }

    // A 16-byte frame like the app's commands: head bytes, zeros, byte sum at 15.
    private static byte[] frame(int... head) {
        byte[] f = new byte[16];
        for (int i = 0; i < head.length; i++) f[i] = (byte) head[i];
        for (int i = 0; i < 15; i++) f[15] += f[i];
        return f;
    }

    private static int dec(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static byte bcd(int v) {
        return (byte) (((v / 10) << 4) | (v % 10));
    }

    private static int digits(byte[] d, int from, int count) {
        int v = 0;
        for (int i = from; i < from + count; i++) v = v * 10 + d[i];
        return v;
    }

    // Password bytes from 1 up to the first zero.
    private static String text(byte[] d) {
        int end = 1;
        while (end < d.length && d[end] != 0) end++;
        return new String(d, 1, end - 1);
    }

    // Passes the shadow's callbacks on to the app; written frames also reach the toothbrush.
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (g == gatt) receive(c.getValue().clone());
        }
    }
}
