/*
 * Updates toothbrush firmware over Bluetooth LE using the Nordic DFU library. The caller builds it
 * with a context, the firmware zip path and a DfuStateListener, then calls startScan(true). The
 * first advertised device whose decoded name contains "dfutarg" stops the scan and gets the zip
 * through DfuService. Progress goes to the listener as PROGRESS_READY when the process starts, as
 * raw percentages during upload, and as PROGRESS_FINISHED or PROGRESS_FAILED at the end. The
 * progress listener is registered in startDfu and unregistered on completion, abort or error.
 */
package com.jalribex.teethcare.ryan;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.jalribex.teethcare.dfu.DfuService;
import com.jalribex.teethcare.utils.Tools;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuTool {
    Context mContext;
    String mFirmwarePath = null;

    public static final int PROGRESS_READY = 0;
    /**
     * 101 and 103 lie outside the 0 to 100 percentages that onProgressChanged forwards, so the
     * listener can tell an end state from progress.
     */
    public static final int PROGRESS_FINISHED = 101;
    public static final int PROGRESS_FAILED = 103;
    public static final int PROGRESS_DFU_PREPARE = -2;
    public static final int PROGRESS_DFU_FAILD = -3;
    BluetoothAdapter mBluetoothAdapter = null;

    public DfuTool(Context context, String filepath, DfuStateListener listener) {
        mContext = context;
        mFirmwarePath = filepath;
        mDfuStateListener = listener;

        // The adapter is fetched once here and used by both startScan branches.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     final byte[] scanRecord) {
                    String dev_name = Tools.decodeDeviceName(scanRecord);
                    // Both sides are lower-cased, so the match ignores case. A record whose name
                    // cannot be decoded (null) is skipped.
                    if (dev_name != null && dev_name.toLowerCase().contains(DFU_BC_NAME)) {
                        // Scan callbacks can still arrive after stopping. The isScanning guard,
                        // cleared by startScan(false), starts DFU only for the first match.
                        if (isScanning) {
                            startScan(false);
                            startDfu(device);
                        }
                    }
                }
            };
    boolean isScanning = false;
    /**
     * Created on the constructing thread, so that thread needs a Looper.
     */
    Handler mHandler = new Handler();

    /**
     * With true, it starts scanning and posts a stop 20 seconds later. Each true call posts its
     * own delayed stop. With false, it stops at once.
     */
    public void startScan(boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    isScanning = false;
                }
            }, 20000);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
        }
    }

    private void startDfu(final BluetoothDevice device) {
        // Registered before the service starts so the first progress events are not missed. Each
        // end callback unregisters it, so a later startDfu can register again.
        DfuServiceListenerHelper.registerProgressListener(mContext, mDfuProgressListener);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor editor = preferences.edit();

        final File file = new File(mFirmwarePath);

        editor.putString(PREFS_FILE_SCOPE, "All");
        // The size is file.length(), which is 0 if the path does not exist.
        editor.putString(PREFS_FILE_SIZE, "" + file.length());
        editor.apply();

        // This parse always succeeds with DEFAULT_PRN_VALUE (12). Receipt notifications are
        // disabled below, so the count matters only if they are turned on.
        final String value = String.valueOf(DfuServiceInitiator.DEFAULT_PRN_VALUE);
        int numberOfPackets = DfuServiceInitiator.DEFAULT_PRN_VALUE;
        try {
            numberOfPackets = Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            // keep the default packet count
        }

        // The target is the scanned device's address. The bond is not kept, DFU is not forced, and
        // buttonless secure DFU is allowed.
        final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(numberOfPackets)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // The firmware is passed as a zip URI made from the same path. The null argument means no
        // separate file path is given.
        starter.setZip(Uri.fromFile(new File(mFirmwarePath)), null);
        starter.start(mContext, DfuService.class);
    }


    private static final String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private static final String PREFS_FILE_SCOPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SCOPE";
    private static final String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    private static final String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";
    private static final String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    /**
     * Lower-cased once here so onLeScan only needs to lower-case the advertised name.
     */
    private static final String DFU_BC_NAME = "DFUTarg".toLowerCase();

    /**
     * Receives plain ints: PROGRESS_READY, percentages 0 to 100, PROGRESS_FINISHED or
     * PROGRESS_FAILED.
     */
    public interface DfuStateListener {
        public void onStateChange(int state);
    }

    DfuStateListener mDfuStateListener = null;
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            // Every callback checks the listener, so a DfuTool built with a null listener still
            // runs without reporting.
            if (mDfuStateListener != null) {
                mDfuStateListener.onStateChange(PROGRESS_READY);
            }
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            if (mDfuStateListener != null) {
                // The library's percent is passed through unchanged as the state value.
                mDfuStateListener.onStateChange(percent);
            }
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Unregistered before notifying, so a listener that starts another update gets a fresh
            // registration.
            DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
            if (mDfuStateListener != null) {
                mDfuStateListener.onStateChange(PROGRESS_FINISHED);
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
            if (mDfuStateListener != null) {
                mDfuStateListener.onStateChange(PROGRESS_FAILED);

            }
            // Clears the DFU service's notification after 200 ms. new Handler() binds to the
            // calling thread's Looper, so this callback must run on a thread that has one.
            new Handler().postDelayed(() -> {
                final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                //Here the notification_id is the dfu notification id
                nm.cancel(DfuService.NOTIFICATION_ID);  //cancel the notification
            }, 200);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Handled the same way as an abort. The listener sees PROGRESS_FAILED whatever the
            // error code, and the DFU notification is cleared after 200 ms.
            DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
            if (mDfuStateListener != null) {
                mDfuStateListener.onStateChange(PROGRESS_FAILED);

            }
            new Handler().postDelayed(() -> {
                final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                //Here the notification_id is the dfu notification id
                nm.cancel(DfuService.NOTIFICATION_ID);  //cancel the notification
            }, 200);
        }
    };

}
