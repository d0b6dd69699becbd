/*
 * Manages the BLE device bound to the user, whose MAC is kept in Common.userInfo, showing either
 * the pairing controls or the bound device's details. Tapping pair enables Bluetooth, offers an
 * already bonded and connected device whose name contains "1741", or starts an LE scan. A scan
 * match opens DeviceListActivity, and its OK result creates MainActivity.mDevice and shows a
 * connecting dialog. Broadcasts from the BLE service then drive the screen: service discovery
 * shows the device and requests its version, a disconnect shows the not-found dialog, and data
 * replies fill in the firmware version. mHandler carries the 20 second scan and connect watchdogs,
 * and whether MainActivity is in the AppManager stack decides back navigation and which views
 * show.
 */
package com.jalribex.teethcare.settingpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.ConnectIntroduceActivity;
import com.jalribex.teethcare.DeviceListActivity;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.dialogs.DeviceNotFoundDialog;
import com.jalribex.teethcare.dialogs.DeviceNotScannedDialog;
import com.jalribex.teethcare.receiver.TimerService;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;
import com.jalribex.teethcare.utils.BTUtils;
import com.jalribex.teethcare.utils.BraceletDevice;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.DialogUtil;
import com.jalribex.teethcare.utils.ToastUtil;
import com.jalribex.teethcare.utils.Tools;

import java.util.Set;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener {
	// variables related to user-defined UI
	TextView tv_username;
	/**
	 * Filled from Common on create and filled again whenever a firmware version reply arrives.
	 */
	TextView tv_firmwareVersion, tv_appVersion;
	TextView tv_battery;
	/**
	 * Hint texts shown only while a scan is running.
	 */
	TextView tv1, tv2;
	LinearLayout ll_userInfo;
	Button btn_pair;
	RelativeLayout rl_pair;
	ImageView iv_prepair;
	/**
	 * Holds an AnimationDrawable that runs during scanning; iv_prepair is the still image shown in
	 * its place otherwise.
	 */
	ImageView iv_pair;
	/**
	 * Shown only with device info and only when MainActivity is not in the stack; it opens
	 * ConnectIntroduceActivity.
	 */
	Button btn_next;
	RelativeLayout rl_deviceInfo;
	TextView tv_name, tv_mac, tv_connect;
	ImageView iv_rssi;
	Button btn_unpair;
	/**
	 * Null until startConntDialog runs; the connect watchdog dismisses it and sets it back to
	 * null.
	 */
	ProgressDialog connectDialog;
	ImageView iv_back;

	// device related variables
	BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Request codes that onActivityResult uses to tell the Bluetooth-enable result from the
	 * device-list result.
	 */
	private int REQUEST_ENABLE_BT = 1450;
	private int REQUEST_DEVICE_LIST = 1451;
	/**
	 * Set by the unbind dialog so that the next disconnect broadcast shows a toast instead of the
	 * not-found dialog.
	 */
	boolean manuallyDisconnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		// Registering here lets the getSpecificActivity and kill calls below find this activity in
		// the shared stack.
		AppManager.getInstance().addActivity(this);

		tv_username = (TextView) findViewById(R.id.deviceManager_tv_username);
		tv_battery = (TextView) findViewById(R.id.deviceManager_tv_battery);
		tv_firmwareVersion = (TextView) findViewById(R.id.deviceManager_tv_firmwareVersion);
		tv_appVersion = (TextView) findViewById(R.id.deviceManager_tv_appVersion);
		tv1 = (TextView) findViewById(R.id.deviceManager_tv1);
		tv2 = (TextView) findViewById(R.id.deviceManager_tv2);
		ll_userInfo = (LinearLayout) findViewById(R.id.deviceManager_ll_userInfo);

		btn_pair = (Button) findViewById(R.id.deviceManager_btn_pair);
		btn_pair.setOnClickListener(this);
		rl_pair = (RelativeLayout) findViewById(R.id.deviceManager_rl_pair);
		iv_prepair = (ImageView) findViewById(R.id.deviceManager_iv_prepair);
		iv_pair = (ImageView) findViewById(R.id.deviceManager_iv_pair);
		btn_next = (Button) findViewById(R.id.deviceManager_btn_next);
		btn_next.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.deviceManager_iv_back);
		iv_back.setOnClickListener(this);
		// if this activity is not started from MainActivity,
		// iv_back is not displayed
		if (AppManager.getInstance().getSpecificActivity(MainActivity.class) == null)
			iv_back.setVisibility(View.GONE);

		rl_deviceInfo = (RelativeLayout) findViewById(R.id.deviceManager_rl_deviceInfo);
		tv_name = (TextView) findViewById(R.id.chosenDevice_tv_deviceName);
		tv_mac = (TextView) findViewById(R.id.chosenDevice_tv_deviceMac);
		tv_connect = (TextView) findViewById(R.id.chosenDevice_tv_rssi);
		iv_rssi = (ImageView) findViewById(R.id.chosenDevice_iv_rssiIcon);
		btn_unpair = (Button) findViewById(R.id.chosenDevice_btn_disconnect);
		btn_unpair.setOnClickListener(this);
		
		
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		// register a broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		// Unregistered in onDestroy; both calls must stay paired.
		registerReceiver(receiver, filter);

		if (MainActivity.mDevice == null) {
			ll_userInfo.setVisibility(View.GONE);
		} else {
			tv_firmwareVersion.setText(Common.firmwarmVersion);
			tv_appVersion.setText(Common.appVersion);
			// For example, a battery value of 80 is shown as "80%".
			tv_battery.setText(Common.battery + "%");
			tv_username.setText(Common.userInfo.getNickName());
		}

		// A non-empty stored MAC means a device is already bound, so the pairing controls give way
		// to the device details; a null or empty MAC leaves the pairing view as laid out.
		if (Common.userInfo.getMac() != null && !Common.userInfo.getMac().equals("")) {
			displayConnectionInfo(false);
			displayDeviceInfo(true);
			// User info needs both a live device and MainActivity in the stack.
			if (AppManager.getInstance().getSpecificActivity(MainActivity.class) != null && MainActivity.mDevice != null)
				ll_userInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The connected text and icon_rssi3 are chosen only by MainActivity.mDevice being non-null,
	 * not by a measured signal; a null device gives the not-connected text and icon_rssi0.
	 */
	private void displayDeviceInfo(boolean display) {
		if (display) {
			if (AppManager.getInstance().getSpecificActivity(MainActivity.class) != null)
				btn_next.setVisibility(View.GONE);
			else
				btn_next.setVisibility(View.VISIBLE);
			tv_mac.setText(Common.userInfo.getMac());
			tv_name.setText(Common.userInfo.getDeviceName());
			if (MainActivity.mDevice != null) {
				tv_connect.setText(R.string.chosenDevice_str2);
				iv_rssi.setImageDrawable(getResources().getDrawable(R.mipmap.icon_rssi3));
			} else {
				tv_connect.setText(R.string.chosenDevice_str3);
				iv_rssi.setImageDrawable(getResources().getDrawable(R.mipmap.icon_rssi0));
			}
			rl_deviceInfo.setVisibility(View.VISIBLE);
		} else {
			rl_deviceInfo.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing restores only the pair button and its still image; hiding also clears the scanning
	 * texts and animation.
	 */
	private void displayConnectionInfo(boolean display) {
		if (display) {
			btn_pair.setVisibility(View.VISIBLE);
			iv_prepair.setVisibility(View.VISIBLE);
			rl_pair.setVisibility(View.VISIBLE);
		} else {
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			btn_pair.setVisibility(View.GONE);
			iv_pair.setVisibility(View.GONE);
			iv_prepair.setVisibility(View.GONE);
			rl_pair.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregistering and clearing mHandler stops late broadcasts and watchdogs from touching this
	 * activity's views after it is destroyed; a running scan is stopped too.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		mHandler.removeCallbacksAndMessages(null);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * The answer returns to onActivityResult under REQUEST_ENABLE_BT, and only RESULT_OK carries
	 * on with pairing.
	 */
	private void enableBluetooth() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}

	/**
	 * Both buttons drop the binding the same way: empty MAC, sync time and score reset to 0,
	 * values saved, brush records deleted, and the view returned to pairing. They differ only in
	 * that confirm first sends getBrushingData(0xfe) and disconnects 200 ms later, while cancel
	 * disconnects at once.
	 */
	private void showChangeBondDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Whether_to_replace_the_binding_of_bracelets))
				.setTitle(getResources().getString(R.string.Switch_binding_bracelet))
				.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
				.setPositiveButton(R.string.LogOut_tv_comfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (MainActivity.mDevice != null) {
							// Set before the disconnect so the receiver's disconnect branch sees
							// it.
							manuallyDisconnect = true;
							MainActivity.mDevice.getBrushingData((byte) 0xfe);
							// MainActivity.mDevice stays set until this runnable runs on mHandler.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									MainActivity.mDevice.disconnectedDevice();
									MainActivity.mDevice = null;
								}
							}, 200);
						}
						Common.isNeedToUpdate = false;
						Common.userInfo.setMac("");
						Common.userInfo.setLastSyncTime(0L);
						Common.userInfo.setScore(0);
						// Persists the cleared MAC, sync time and score.
						Common.userInfo.SyncToLocal(getApplicationContext());
						displayDeviceInfo(false);
						displayConnectionInfo(true);
						ll_userInfo.setVisibility(View.GONE);
						DBHelper.getDbHelper(getApplicationContext()).deleteBrushRecords();
					}
				}).setNegativeButton(R.string.LogOut_tv_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (MainActivity.mDevice != null) {
							manuallyDisconnect = true;
							MainActivity.mDevice.disconnectedDevice();
							MainActivity.mDevice = null;
						}
						Common.isNeedToUpdate = false;
						Common.userInfo.setMac("");
						Common.userInfo.setLastSyncTime(0L);
						Common.userInfo.setScore(0);
						Common.userInfo.SyncToLocal(getApplicationContext());
						displayDeviceInfo(false);
						displayConnectionInfo(true);
						ll_userInfo.setVisibility(View.GONE);
						DBHelper.getDbHelper(getApplicationContext()).deleteBrushRecords();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Once Bluetooth is on, the same path as the pair button runs: offer a connected bonded
		// device, else scan.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			getPairedInfo();
			if (pairedDevice == null)
				displayScanning(true);
		} else if (requestCode == REQUEST_DEVICE_LIST && resultCode == RESULT_OK) {
			// The MAC is read from Common.userInfo, not from data, so the connection targets
			// whatever address is stored there at this point.
			MainActivity.mDevice = new BraceletDevice(getApplicationContext(), Common.userInfo.getMac());
			MainActivity.mDevice.connected(Common.userInfo.getMac());
			startConntDialog();
		} else if (requestCode == REQUEST_DEVICE_LIST && resultCode == RESULT_CANCELED) {
			// The scan was already stopped in onLeScan, so only the views need resetting.
			displayScanning(false);
		}
	}

	private void startConntDialog() {
		connectDialog = new ProgressDialog(this);
		connectDialog.setMessage(getResources().getString(R.string.strings19));
		connectDialog.setCancelable(false);
		connectDialog.show();
		// 20 * 1000 = 20000 ms; the watchdog fires unless service discovery removes it after 300
		// ms or a disconnect runs it early.
		mHandler.postDelayed(runnable_connectDialogWatchDog, 20 * 1000);
	}

	/**
	 * Hiding restores only the views; it does not stop the scan, which is left to
	 * startScan(false).
	 */
	private void displayScanning(boolean display) {
		if (display) {
			btn_pair.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			iv_prepair.setVisibility(View.GONE);
			iv_pair.setVisibility(View.VISIBLE);
			// The cast requires iv_pair's drawable in the layout to be an AnimationDrawable.
			AnimationDrawable drawable = (AnimationDrawable) iv_pair.getDrawable();
			drawable.start();
			startScan(true);
		} else {
			btn_pair.setVisibility(View.VISIBLE);
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			iv_prepair.setVisibility(View.VISIBLE);
			iv_pair.setVisibility(View.GONE);
			AnimationDrawable drawable = (AnimationDrawable) iv_pair.getDrawable();
			drawable.stop();
		}
	}

	/**
	 * Written by getPairedInfo and read by its callers right after it returns.
	 */
	BluetoothDevice pairedDevice = null;

	/**
	 * pairedDevice is reset on each call, so only a device connected now is offered.
	 */
	private void getPairedInfo() {
		pairedDevice = null;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothManager.getAdapter();
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice d : pairedDevices) {
				// Names can be null, so they are checked first; if several bonded devices match
				// and are connected, the last one iterated wins.
				if (d.getName() != null && d.getName().contains("1741")) {
					boolean isConnected = BTUtils.isBluetoothConnected(d, getApplicationContext());
					if (isConnected)
						pairedDevice = d;
				}
			}
		}
		// Confirming stores the device's address and name and connects to it; declining starts a
		// scan instead.
		if (pairedDevice != null)
			DialogUtil.showModalDialog(DeviceManagerActivity.this, R.string.strings115, R.string.strings84,
					R.string.strings98, R.string.strings99, new Runnable() {
						public void run() {
							Common.userInfo.setMac(pairedDevice.getAddress());
							Common.userInfo.setDeviceName(pairedDevice.getName());
							MainActivity.mDevice = new BraceletDevice(getApplicationContext(), Common.userInfo.getMac());
							MainActivity.mDevice.connected(Common.userInfo.getMac());
							startConntDialog();
						}
					}, new Runnable() {
						public void run() {
							displayScanning(true);
						}
					});
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The UI update is posted with runOnUiThread, while the version request and sync start
			// run on new main-looper Handlers.
			if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED") {
				runOnUiThread(new Runnable() {
					public void run() {
						displayDeviceInfo(true);

						// started from MainActivity: show user info and close the connecting dialog
						if (AppManager.getInstance().getSpecificActivity(MainActivity.class) != null) {
							// Both branches hide the pairing controls and show the same toast;
							// only this one shows user info and closes the connecting dialog.
							ll_userInfo.setVisibility(View.VISIBLE);
							displayConnectionInfo(false);
							// connectDialog is set only by startConntDialog; discovery can arrive
							// without it having run, or after the watchdog cleared it.
							if (connectDialog != null)
								connectDialog.cancel();
							ToastUtil.showShortToast(context, R.string.strings113_2);
						}
						else {
							displayConnectionInfo(false);
							ToastUtil.showShortToast(context, R.string.strings113_2);
						}

					}
				});
				// After 500 ms the version is requested; the null check covers a device cleared in
				// the meantime.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (MainActivity.mDevice != null)
							MainActivity.mDevice.getVersion();
					}
				}, 500);
				// After 300 ms the connect watchdog is cancelled, so a connection that reached
				// service discovery does not time out.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mHandler.removeCallbacks(runnable_connectDialogWatchDog);
						// Starts TimerService with the sync command once the connection is up.
						Intent intent = new Intent(getApplicationContext(), TimerService.class);
						intent.putExtra(TimerService.EXTRA_COMMAND_ID, TimerService.COMMAND_SYNC);
						startService(intent);
					}
				}, 300);

			} else if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED") {
				// The dialog is cancelled on every disconnect, intended or not.
				if (connectDialog != null)
					connectDialog.cancel();
					
				
				if (!manuallyDisconnect) {
					// Removing the pending watchdog and running it now shows the not-found dialog
					// at once and keeps it from running a second time at the timeout.
					mHandler.removeCallbacks(runnable_connectDialogWatchDog);
					runnable_connectDialogWatchDog.run();
				} else {
					// The flag is set by the unbind dialog and consumed by the next disconnect, so
					// only that one disconnect is reported as intended.
					manuallyDisconnect = false;
					ToastUtil.showShortToast(context, R.string.strings113);
				}
			} else if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE") {
				// retrieving data from ble service
				byte[] values = intent.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");
				// firmware version reply
				if (values[0] == 39) {
					// Each digit byte has 48, the code of '0', subtracted, so bytes 49, 50, 51
					// give "1.2.3".
					Common.firmwarmVersion = ((values[1] - 48) + ".") + ((values[2] - 48) + ".") + (values[3] - 48);
					tv_firmwareVersion.setText(Common.firmwarmVersion);
					tv_appVersion.setText(Common.appVersion);
					tv_battery.setText(Common.battery + "%");
					tv_username.setText(Common.userInfo.getNickName());

					if (connectDialog != null)
						connectDialog.cancel();
				}
			}
		}
	};

	/**
	 * Closes the connecting dialog, shows the not-found dialog, then drops the device connection
	 * and clears MainActivity.mDevice.
	 */
	Runnable runnable_connectDialogWatchDog = new Runnable() {
		public void run() {
			if (connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			if (not_found_dialog == null)
				not_found_dialog = new DeviceNotFoundDialog(DeviceManagerActivity.this, runnable_iv_close);
			// A failed show is swallowed so the device teardown below still runs.
			try {
				not_found_dialog.show();
			} catch (Exception e) {

			}
			// A second disconnect reaches this with MainActivity.mDevice already cleared.
			if (MainActivity.mDevice != null)
				MainActivity.mDevice.disconnectedDevice();
			MainActivity.mDevice = null;
		}
	};
	/**
	 * Created the first time the watchdog needs it and reused afterwards.
	 */
	Dialog not_found_dialog;
	/**
	 * Close action of the not-found dialog: returns the screen to the idle pairing view.
	 */
	Runnable runnable_iv_close = new Runnable() {
		public void run() {
			not_found_dialog.dismiss();
			displayScanning(false);
			displayConnectionInfo(true);
		}
	};

	@Override
	public void onClick(View v) {
		// Bluetooth off leads to the enable request; otherwise a connected bonded device is
		// offered, and scanning starts only if none is found.
		if (v == btn_pair) {
			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			} else {
				getPairedInfo();
				if (pairedDevice == null)
					displayScanning(true);
			}
		} else if (v == iv_back) {
			// Same rule as onBackPressed: without MainActivity every activity is closed, otherwise
			// only the top one.
			if (AppManager.getInstance().getSpecificActivity(MainActivity.class) == null)
				AppManager.getInstance().killAllActivity();
			else
				AppManager.getInstance().killTopActivity();
		} else if (v == btn_unpair) {
			// The dialog's buttons set the flag just before they disconnect, so a dialog cancelled
			// with back or an outside tap leaves it clear.
			showChangeBondDialog();
		} else if (v == btn_next) {
			// Moves on to ConnectIntroduceActivity, the same target as the skip action of the
			// not-scanned dialog.
			Intent intent = new Intent(getApplicationContext(), ConnectIntroduceActivity.class);
			startActivity(intent);
		}
	}

	// variables related to scanning BLE
	DeviceNotScannedDialog dialog = null;
	/**
	 * Skip action of the not-scanned dialog: closes it and moves on to ConnectIntroduceActivity.
	 */
	Runnable runnable_skip = new Runnable() {
		public void run() {
			dialog.dismiss();
			Intent intent = new Intent(getApplicationContext(), ConnectIntroduceActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Refresh action: a new scan with a new 20 second watchdog, while the scanning animation keeps
	 * running.
	 */
	Runnable runnable_refresh = new Runnable() {
		public void run() {
			startScan(true);
			dialog.hide();
		}
	};

	/**
	 * Close action: resets the scanning views and shows the pair button again.
	 */
	Runnable runnable_close = new Runnable() {
		public void run() {
			displayScanning(false);
			displayConnectionInfo(true);
			dialog.hide();
		}
	};
	/**
	 * Created on the main thread with the activity; startScan(false) and onDestroy remove every
	 * callback pending on it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Guards onLeScan so that only the first matching result opens the device list.
	 */
	boolean isScanning = false;

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// The name is decoded from the advertisement record rather than taken from
			// device.getName().
			String dev_name = Tools.decodeDeviceName(scanRecord);
			if (dev_name != null && dev_name.contains("1741") && isScanning) {
				// Cleared before stopping so results already queued after this one are ignored.
				isScanning = false;
				startScan(false);
				Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
				intent.putExtra("device", device);
				intent.putExtra("rssi", rssi);
				startActivityForResult(intent, REQUEST_DEVICE_LIST);
			}
		}
	};
	/**
	 * After 20 seconds with no match, stops the scan and offers refresh, skip or close; a failure
	 * to show is swallowed.
	 */
	Runnable runnable_scanningWatchDog = new Runnable() {
		public void run() {
			try {
				startScan(false);
				dialog = new DeviceNotScannedDialog(DeviceManagerActivity.this, runnable_refresh, runnable_skip,
						runnable_close);
				dialog.show();
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Enabling posts the watchdog before starting the scan. Disabling removes all of mHandler's
	 * callbacks, not only the scan watchdog, so a pending connect watchdog or delayed disconnect
	 * is dropped too.
	 */
	private void startScan(final boolean enable) {
		if (enable) {
			mHandler.postDelayed(runnable_scanningWatchDog, 20 * 1000);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isScanning = true;
		} else {
			mHandler.removeCallbacksAndMessages(null);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Without MainActivity in the stack, back closes every activity instead of returning to an
		// earlier screen.
		if (AppManager.getInstance().getSpecificActivity(MainActivity.class) == null)
			AppManager.getInstance().killAllActivity();
		else 
			super.onBackPressed();
	}

}
