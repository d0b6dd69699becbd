/*
 * Lists nearby Bluetooth LE devices whose advertised name contains "1741" so the user can choose
 * one. onCreate adds the device passed in the intent and starts a scan, which stops by itself
 * after 20 seconds or when the activity is destroyed. Scan results arrive on a callback thread and
 * are moved to the UI thread before they go into the list adapter. Tapping a row stores that
 * device's address and name in Common.userInfo, saves them locally and returns RESULT_OK. The
 * cancel button closes the activity without a result.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalribex.teethcare.adapter.ScanDeviceAdapter;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.Tools;

public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {


    Button btn_cancel;
    ListView lv;
    ScanDeviceAdapter deviceAdapter;
    LinearLayout ll1;


    Handler stopScanHandler = new Handler();


    /**
     * True from startLeScan until the scan is stopped by the timeout or by startScan(false).
     */
    boolean isScanning = false;

    BluetoothAdapter mBluetoothAdapter = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        adjustLayoutParams();
        getViews();


        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        deviceAdapter = new ScanDeviceAdapter(this, null);


        // Precondition: the intent must carry a BluetoothDevice under "device", because
        // device.getName() below is called without a null check. The "rssi" value defaults to 0
        // when it is absent.
        BluetoothDevice device=(BluetoothDevice) getIntent().getParcelableExtra("device");
        int rssi=getIntent().getIntExtra("rssi", 0);

        lv.setAdapter(deviceAdapter);
        deviceAdapter.addDevice(device, rssi,device.getName(), "1741");
        startScan(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending 20-second stop and ends the scan, so the callback does not outlive
        // the activity.
        startScan(false);
    }


    private void getViews() {
        btn_cancel = (Button) this.findViewById(R.id.deviceList_btn);
        btn_cancel.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.deviceList_lv);
        lv.setOnItemClickListener(this);
        ll1 = (LinearLayout) findViewById(R.id.deviceList_ll1);

    }

    /**
     * Works out the window as 60% of screen height and 80% of screen width: 1920×1080 gives 1152
     * by 864. The values are written into the attributes object returned by getWindow().
     */
    private void adjustLayoutParams() {
        int screen_height = getWindowManager().getDefaultDisplay().getHeight();
        int screen_width = getWindowManager().getDefaultDisplay().getWidth();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = (int) (screen_height * 0.6F);
        params.width = (int) (screen_width * 0.8F);
    }

    private void startScan(boolean onOff) {
        if (onOff) {
            // stop scanning automatically after 20 seconds
            stopScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    isScanning = false;
                }
            }, 20000);
            // Empties the list before each scan, so rows are rebuilt from scan callbacks.
            deviceAdapter.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;
        } else {
            // A null token removes every pending callback on this handler, including the scheduled
            // stop.
            stopScanHandler.removeCallbacksAndMessages(null);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // The name is decoded from the raw advertisement bytes rather than from
            // device.getName(); a null result is dropped by the check below.
            final String dev_name = Tools.decodeDeviceName(scanRecord);

            if(dev_name!=null && dev_name.contains("1741")) {
                // onLeScan is not called on the UI thread, so the adapter is changed only inside
                // runOnUiThread.
                DeviceListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        deviceAdapter.addDevice(device, rssi, dev_name,"1741");

                    }
                });
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = deviceAdapter.getItem(position);
        Common.userInfo.setMac(device.getAddress());
        Common.userInfo.setDeviceName(device.getName());
        Common.userInfo.SyncToLocal(getApplicationContext());
        // No data is attached; the caller reads the chosen device from Common.userInfo.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            // finish() without setResult leaves the default RESULT_CANCELED for the caller.
            finish();
        }
    }
}
