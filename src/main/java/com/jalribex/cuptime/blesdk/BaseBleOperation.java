package com.jalribex.cuptime.blesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base for device operations that share the service's link: frames go out on the write
 * characteristic and every data broadcast is handed to Action_RX_data.
 */
public abstract class BaseBleOperation extends Bledevice {
    private final BroadcastReceiver rxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Action_RX_data(context, intent);
        }
    };

    public BaseBleOperation(Context context) {
        super(context);
        // Each instance registers its own receiver here and removes it only in disconnectedDevice,
        // so every live instance receives every data broadcast.
        context.registerReceiver(rxReceiver, new IntentFilter(BleService.ACTION_DATA_AVAILABLE));
    }

    /**
     * Called for each notification from the device; the bytes are in BleService.EXTRA_DATA.
     */
    protected abstract void Action_RX_data(Context context, Intent intent);

    protected void writeTx(byte[] data) {
        write(data);
    }

    protected void writeCheck(byte[] data) {
        write(data);
    }

    @Override
    public void disconnectedDevice() {
        super.disconnectedDevice();
        // disconnectedDevice can run more than once, and a second unregister throws.
        try {
            context.unregisterReceiver(rxReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    // The write is skipped while the link is down or not yet ready.
    private void write(byte[] data) {
        // The service sets shujuCharateristic only after notifications are enabled, so frames sent
        // before that are dropped, not queued.
        if (shujuCharateristic != null && isConnected()) {
            shujuCharateristic.setValue(data);
            writeValue(shujuCharateristic);
        }
    }
}
