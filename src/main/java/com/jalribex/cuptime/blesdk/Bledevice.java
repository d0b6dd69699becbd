package com.jalribex.cuptime.blesdk;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * One client of the shared BLE link. Every instance binds to BleService, which owns the single
 * BluetoothGatt; the service fills in shujuCharateristic once the device is ready.
 */
public class Bledevice {
    protected Context context;
    protected String deviceMac;
    protected BleService bleService;
    /** The device's write characteristic; null until services are discovered. */
    protected BluetoothGattCharacteristic shujuCharateristic;

    /**
     * This is true only after a successful bindService and until disconnectedDevice. It guards
     * both the late callback and the unbind.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A late callback after disconnectedDevice() is ignored.
            if (!bound || !(service instanceof BleService.LocalBinder)) {
                return;
            }
            bleService = ((BleService.LocalBinder) service).getService();
            bleService.register(Bledevice.this);
            // Only the MAC constructor starts a connect. The other constructor shares whatever
            // link exists.
            if (deviceMac != null) {
                bleService.initBluetoothDevice(deviceMac, context);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is gone. A new bind is needed to register again.
            bleService = null;
            shujuCharateristic = null;
        }
    };

    /**
     * Binds to the service and connects to the device with this MAC.
     */
    public Bledevice(Context context, String mac) {
        this.context = context;
        this.deviceMac = mac;
        initServiceIntent();
    }

    /**
     * Binds to the service without connecting; it shares whatever link the service has.
     */
    public Bledevice(Context context) {
        this.context = context;
        initServiceIntent();
    }

    protected void initServiceIntent() {
        Intent intent = new Intent(context, BleService.class);
        // Binding is asynchronous. Until onServiceConnected, bleService is null, and isConnected
        // and writeValue return false.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            bound = true;
        }
    }

    public boolean isConnected() {
        // With deviceMac null, a link to any device counts.
        return bleService != null && bleService.isConnected(deviceMac);
    }

    public boolean writeValue(BluetoothGattCharacteristic characteristic) {
        return bleService != null && bleService.writeCharacteristic(characteristic);
    }

    /**
     * Disconnects and closes the link, then unbinds from the service.
     */
    public void disconnectedDevice() {
        if (bleService != null) {
            // This closes the shared link for every client, not only this one.
            bleService.disconnect();
            bleService.unregister(this);
            bleService = null;
        }
        shujuCharateristic = null;
        if (bound) {
            bound = false;
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
    }
}
