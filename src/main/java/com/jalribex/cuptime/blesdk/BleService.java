/*
 * Keeps at most one GATT connection and walks it through connect, service discovery, notification
 * enable and ready, announcing each step with a broadcast limited to the app's own package. Bound
 * clients register and have the write characteristic pushed into their shujuCharateristic field
 * when the link becomes ready, and set back to null when it goes down. The fields gatt, connected,
 * writeCharacteristic and devices are guarded by the service's own lock, while close() and
 * broadcasts run after it is released. Connection and readiness changes are applied only when the
 * callback's BluetoothGatt is the current one, so events from a replaced or closed link are
 * dropped.
 */
package com.jalribex.cuptime.blesdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Bound service that owns the one GATT link to the toothbrush and reports it through broadcasts.
 * The toothbrush talks over the Nordic UART Service: the app writes frames to the write
 * characteristic and the device answers with notifications.
 */
public class BleService extends Service {
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID UART_WRITE_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID UART_NOTIFY_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * Descriptor on the notify characteristic; writing ENABLE_NOTIFICATION_VALUE to it makes the
     * device start sending notifications.
     */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    // Receivers compare actions with ==, so these must stay compile-time literals (interned).
    public static final String ACTION_GATT_CONNECTED = "com.jalribex.teethcare.ble.service.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE";
    /**
     * Key of the byte[] payload, set only on ACTION_DATA_AVAILABLE broadcasts; the other actions
     * carry no extra.
     */
    public static final String EXTRA_DATA = "com.jalribex.teethcare.ble.service.EXTRA_DATA";

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    // Non-null from connectGatt until the link is closed.
    private BluetoothGatt gatt;
    /**
     * True from the STATE_CONNECTED callback until linkDown; a link can be connected yet not ready
     * while writeCharacteristic is still null.
     */
    private boolean connected = false;
    // Set once notifications are on, i.e. when the device is ready for frames.
    private BluetoothGattCharacteristic writeCharacteristic;
    // Clients that get writeCharacteristic in their shujuCharateristic field.
    private final Set<Bledevice> devices = Collections.newSetFromMap(new WeakHashMap<Bledevice, Boolean>());

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Hands the new client the current write characteristic, which is null if the link is not
     * ready; the weak set lets clients that never unregister drop out once they are garbage
     * collected.
     */
    synchronized void register(Bledevice device) {
        devices.add(device);
        device.shujuCharateristic = writeCharacteristic;
    }

    /**
     * Leaves the client's shujuCharateristic as it is; Bledevice.disconnectedDevice clears that
     * itself.
     */
    synchronized void unregister(Bledevice device) {
        devices.remove(device);
    }

    /**
     * Connects to the device with this MAC, unless a link to it is already connecting or up.
     */
    public synchronized void initBluetoothDevice(String mac, Context context) {
        if (mac == null) {
            return;
        }
        // Upper-cased because checkBluetoothAddress accepts only upper-case hex, and the equals
        // check below is case-sensitive.
        mac = mac.toUpperCase(Locale.ROOT);
        if (gatt != null) {
            // Same device: returns even while the link is still connecting, so repeated calls do
            // not restart it.
            if (mac.equals(gatt.getDevice().getAddress())) {
                return;
            }
            // A different device: the current link is closed first, so only one handle exists at a
            // time.
            disconnect();
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // With the adapter missing or off, or a malformed address, nothing connects and gatt stays
        // null.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // autoConnect false makes a direct attempt; the callback cannot act before gatt is
        // assigned, because it needs the lock this method still holds.
        gatt = device.connectGatt(context != null ? context : this, false, callback);
    }

    /**
     * True while the link is up, to this MAC if one is given.
     */
    public synchronized boolean isConnected(String mac) {
        // A null mac accepts any device; otherwise the address is compared ignoring case.
        return connected && gatt != null
                && (mac == null || mac.equalsIgnoreCase(gatt.getDevice().getAddress()));
    }

    public synchronized boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // False when the link is down or the stack rejects the write; frames are neither queued
        // nor retried here.
        return connected && gatt != null && gatt.writeCharacteristic(characteristic);
    }

    /**
     * Disconnects and closes the link.
     */
    public void disconnect() {
        BluetoothGatt g;
        // The handle is read under the lock and disconnect() is called outside it; if two callers
        // race, the second one's linkDown finds gatt already changed and returns, so close() runs
        // once.
        synchronized (this) {
            g = gatt;
        }
        if (g != null) {
            g.disconnect();
            // After close() no disconnect callback comes, so linkDown reports it if it was up.
            linkDown(g, false);
        }
    }

    /**
     * fromCallback is true when the stack reported the drop. Example: closing from disconnect() a
     * link still connecting (connected false) sends no ACTION_GATT_DISCONNECTED, while any drop
     * reported by a callback does.
     */
    private void linkDown(BluetoothGatt g, boolean fromCallback) {
        boolean wasConnected;
        synchronized (this) {
            // A handle that is already closed or replaced is ignored.
            if (g != gatt) {
                return;
            }
            wasConnected = connected;
            gatt = null;
            connected = false;
            // Clears every registered client's shujuCharateristic, so their writes stop at once.
            setWriteCharacteristic(null);
        }
        g.close();
        if (fromCallback || wasConnected) {
            broadcast(ACTION_GATT_DISCONNECTED, null);
        }
    }

    /**
     * Clients get the write characteristic before the broadcast goes out, so a receiver can send a
     * frame straight away.
     */
    private void linkReady(BluetoothGatt g, BluetoothGattCharacteristic write) {
        synchronized (this) {
            if (g != gatt) {
                return;
            }
            setWriteCharacteristic(write);
        }
        broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
    }

    private void setWriteCharacteristic(BluetoothGattCharacteristic write) {
        writeCharacteristic = write;
        // Callers hold the service lock, so register and unregister cannot change the set during
        // this loop.
        for (Bledevice device : devices) {
            device.shujuCharateristic = write;
        }
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BleService.this) {
                    // Drops a connect event from a handle other than the current one.
                    if (gatt != null && gatt != g) {
                        return;
                    }
                    gatt = g;
                    connected = true;
                }
                broadcast(ACTION_GATT_CONNECTED, null);
                // Discovery starts after the connected broadcast; readiness follows from
                // onServicesDiscovered or onDescriptorWrite.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkDown(g, true);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // On any failure below the link stays connected but never becomes ready, so
            // writeCharacteristic stays null and client writes are skipped.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattService service = g.getService(UART_SERVICE_UUID);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic write = service.getCharacteristic(UART_WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(UART_NOTIFY_UUID);
            if (write == null || notify == null) {
                return;
            }
            // Turns on local delivery of notifications; the device starts sending only after the
            // descriptor write.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_DESCRIPTOR_UUID);
            if (ccc != null) {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Ready is reported from onDescriptorWrite, so no frame races the descriptor.
                if (g.writeDescriptor(ccc)) {
                    return;
                }
            }
            // Reached when the descriptor is absent or its write could not be started; readiness
            // is then reported at once.
            linkReady(g, write);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Any completed write of the notification descriptor counts as ready; the write
            // characteristic is fetched again from the service.
            if (!CCC_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                return;
            }
            BluetoothGattService service = g.getService(UART_SERVICE_UUID);
            if (service != null) {
                linkReady(g, service.getCharacteristic(UART_WRITE_UUID));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                // A copy of the value is sent; empty or missing values produce no broadcast.
                broadcast(ACTION_DATA_AVAILABLE, value.clone());
            }
        }
    };
}
