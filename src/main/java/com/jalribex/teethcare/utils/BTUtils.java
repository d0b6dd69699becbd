/*
 * Reports whether a given Bluetooth device has a GATT connection by asking the system
 * BluetoothManager for that device's GATT connection state.
 */
package com.jalribex.teethcare.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BTUtils {
    public static boolean isBluetoothConnected(BluetoothDevice device, Context context) {
        BluetoothManager btmanager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = btmanager.getAdapter();
        if (mBluetoothAdapter == null) {
            // With no adapter present, the method answers false without querying any state.
            return false;
        } else {
            // Any state other than STATE_DISCONNECTED, including connecting or disconnecting,
            // counts as connected.
            if (btmanager.getConnectionState(device,
                    BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
                return false;
            } else {
                return true;
            }
        }
    }
}
