/*
 * Settings screen that opens the profile, device and app pages, shows the brush battery and
 * firmware status, and drives a firmware upgrade. onStart registers a receiver for device data and
 * asks the device for its battery level after 500 ms. A battery reply updates the label and then
 * requests the firmware version. The version reply triggers a background query to the update
 * server, and returnUpdate downloads the offered file to external storage; the download callback
 * flags an update when the server version is newer. Tapping the firmware row while the update
 * prompt is showing opens DfuActivity, and an OK result starts the upgrade through DfuTool, whose
 * progress reaches onStateChange under a 30-second watchdog.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.teethcare.dialogs.LowBatteryDialog;
import com.jalribex.teethcare.netbeans.OtaHttpReturn;
import com.jalribex.teethcare.ryan.DfuTool;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.settingpage.AboutUsActivity;
import com.jalribex.teethcare.settingpage.AboutUsDetailActivity;
import com.jalribex.teethcare.settingpage.BrushHeadActivity;
import com.jalribex.teethcare.settingpage.DeviceManagerActivity;
import com.jalribex.teethcare.settingpage.DfuActivity;
import com.jalribex.teethcare.settingpage.FeedbackActivity;
import com.jalribex.teethcare.settingpage.LogOutActivity;
import com.jalribex.teethcare.settingpage.NotificationManagerActivity;
import com.jalribex.teethcare.settingpage.PersonalInfoActivity;
import com.jalribex.teethcare.settingpage.SetBrushTimeActivity;
import com.jalribex.teethcare.utils.DialogUtil;
import com.jalribex.teethcare.utils.HttpJsonUtils2;
import com.jalribex.teethcare.utils.LanguageUtils;
import com.jalribex.teethcare.utils.MyCircleHeadView;
import com.jalribex.teethcare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingFragment extends Fragment implements View.OnClickListener, DfuTool.DfuStateListener {
    ImageView iv_portrait;
    TextView tv_name;
    RelativeLayout rl_aboutUs;
    RelativeLayout rl_deviceManagement;
    TextView tv_signOut;
    RelativeLayout rl_feedback;
    RelativeLayout rl_personalInformation;
    RelativeLayout rl_brushLoss;
    RelativeLayout rl_brushNotification;
    RelativeLayout rl_brushTimeSetting;
    RelativeLayout rl_battery;
    RelativeLayout rl_ota;
    TextView tv_battery;
    TextView tv_otaPrompt;
    ProgressDialog mDialog;
    ImageView iv_otaArrow;
    DfuTool mDfuTool;

    /**
     * Request code given to LogOutActivity; onActivityResult here acts only on REQ_DFU.
     */
    static final int REQ_LOGOUT = 17;
    private static final int REQ_DFU = 1375;
    /**
     * Built with the looper of the thread that constructs the fragment. It runs the delayed
     * battery query, the reconnect and the watchdog, and onDestroy clears all its pending
     * callbacks.
     */
    Handler handler = new Handler();
    PowerManager powerManager = null;
    /**
     * Held from the firmware-row tap until DfuActivity returns without OK, or until onDestroy.
     */
    PowerManager.WakeLock wakeLock = null;
    Bitmap bitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        getViews(v);
        // The thread must be started before getLooper is called on the next statement, or
        // handler_network could not be built on its looper.
        network_thread = new HandlerThread("network_Thread") {
            @Override
            protected void onLooperPrepared() {
                Log.e("NetworkThreadId:", "" + getThreadId());

            }
        };
        network_thread.start();

        // Both message kinds only log here. Callers below invoke handleMessage directly instead of
        // sending, so the body runs on the caller's thread.
        handler_network = new Handler(network_thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_GET_VERSION == msg.what) {
                    Log.e("HandlerThreadLooper:", (getLooper() == getActivity().getMainLooper())+"");
                    Log.e("HandlerThreadId:", "" + Thread.currentThread().getId());

                } else if (MSG_DOWNLOAD == msg.what) {

                }
            }
        };
        return v;
    }


    /**
     * Registered in onStart and unregistered in onStop, so it only runs while the fragment is
     * started. The first byte of each reply selects its kind.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE") {
                final byte[] values = intent.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");
                // 0x27: firmware version reply, digits sent as ASCII
                if (values[0] == 0x27) {
                    // For example, reply bytes 49, 50, 51 minus 48 give "1.2.3" for display and
                    // 123 as the integer later compared with the server version.
                    Common.firmwarmVersion = (values[1] - 48) + "." + (values[2] - 48) + "." + (values[3] - 48);
                    deviceVersion = (values[1] - 48) * 100 + (values[2] - 48) * 10 + (values[3] - 48);
                    // The HTTP call is synchronous, so it runs on its own thread. The result is
                    // posted to the UI thread because returnUpdate shows toasts and touches views.
                    // The empty catch swallows failures such as getActivity() returning null after
                    // the fragment detaches.
                    new Thread() {
                        @Override
                        public void run() {
                            List<NameValuePair> paramsHeader = new ArrayList<NameValuePair>();
                            paramsHeader.add(new BasicNameValuePair("type", "teethcare"));
                            // The server receives the device version as the packed integer, for
                            // example "123".
                            paramsHeader.add(new BasicNameValuePair("version", deviceVersion + ""));
                            final OtaHttpReturn mReturn = HttpJsonUtils2.doGetHttpRequest_Sync("http://api.vendor.example/device/firmware/update", paramsHeader, OtaHttpReturn.class);
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        returnUpdate(mReturn);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                    Message msg = new Message();
                    msg.what = MSG_GET_VERSION;
                    handler_network.handleMessage(msg);

                // 0x13: battery level reply
                } else if (values[0] == 0x13) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Masking with 0xff reads the byte as unsigned 0 to 255, so a reply
                            // byte of 0x50 shows "80%".
                            Common.battery = values[1] & 0xff;
                            tv_battery.setText(Common.battery + "%");
                            // The dialog appears at 20% or less unless
                            // Common.isLowBatteryNotificationPlayed is already true; nothing in
                            // this class sets that flag.
                            if (Common.battery <= 20 && !Common.isLowBatteryNotificationPlayed) {
                                LowBatteryDialog dialog = new LowBatteryDialog(getContext());
                                dialog.show();
                            }
                        }
                    });
                    // A version request follows every battery reply, so the update check repeats
                    // each time a battery reply arrives.
                    MainActivity.mDevice.getVersion();
                }
            }
        }

    };


    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        getActivity().unregisterReceiver(receiver);
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting stops the network looper. Clearing both handlers drops pending callbacks so
        // they cannot run against a destroyed fragment.
        network_thread.quit();
        handler_network.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        System.gc();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no device object, the battery and firmware status are hidden.
        if (null == MainActivity.mDevice) {
            tv_otaPrompt.setVisibility(View.GONE);
            tv_battery.setVisibility(View.GONE);
        } else {
            tv_otaPrompt.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.VISIBLE);
            // The prompt text doubles as state: onClick only starts the upgrade when it equals
            // strings73.
            if (Common.isNeedToUpdate) {
                tv_otaPrompt.setTextColor(Color.parseColor("#CDBDEF"));
                tv_otaPrompt.setText(R.string.strings73);
                iv_otaArrow.setVisibility(View.VISIBLE);
            } else {
                tv_otaPrompt.setTextColor(getResources().getColor(R.color.mainColor));
                tv_otaPrompt.setText(R.string.strings72);
                iv_otaArrow.setVisibility(View.INVISIBLE);

            }
        }

        // The head URL is used as a local file path to decode.
        if (!TextUtils.isEmpty(Common.userInfo.getHeadUrl())) {
            bitmap = BitmapFactory.decodeFile(Common.userInfo.getHeadUrl());
            iv_portrait.setImageDrawable(new MyCircleHeadView(bitmap));
        }
        tv_name.setText(Common.userInfo.getNickName());
        tv_battery.setText(Common.battery + "%");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        getActivity().registerReceiver(receiver, filter);
        // The battery query is posted 500 ms after the receiver is registered, so the reply can
        // reach it. The device is checked again because it may be gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mDevice != null) {
                    MainActivity.mDevice.getBattery();
                }
            }
        }, 500);
    }

    /**
     * Binds the views and registers the clickable rows. rl_battery gets no listener, so tapping
     * the battery row does nothing.
     */
    private void getViews(View v) {
        iv_otaArrow = (ImageView) v.findViewById(R.id.settingPage_iv_arrow_ota);
        tv_name = (TextView) v.findViewById(R.id.settingPage_tv_name);
        tv_battery = (TextView) v.findViewById(R.id.settingPage_tv_battery);
        iv_portrait = (ImageView) v.findViewById(R.id.settingPage_iv_portrait);
        tv_otaPrompt = (TextView) v.findViewById(R.id.settingPage_tv_otaPrompt);
        rl_deviceManagement = (RelativeLayout) v.findViewById(R.id.settingPage_rl_deviceManagement);
        rl_deviceManagement.setOnClickListener(this);
        rl_personalInformation = (RelativeLayout) v.findViewById(R.id.settingPage_rl_personalInformation);
        rl_personalInformation.setOnClickListener(this);
        rl_brushTimeSetting = (RelativeLayout) v.findViewById(R.id.settingPage_rl_brushTimeSetting);
        rl_brushTimeSetting.setOnClickListener(this);
        rl_brushNotification = (RelativeLayout) v.findViewById(R.id.settingPage_rl_brushReminder);
        rl_brushNotification.setOnClickListener(this);
        rl_aboutUs = (RelativeLayout) v.findViewById(R.id.settingPage_rl_aboutUs);
        rl_aboutUs.setOnClickListener(this);
        rl_feedback = (RelativeLayout) v.findViewById(R.id.settingPage_rl_feedback);
        rl_feedback.setOnClickListener(this);
        tv_signOut = (TextView) v.findViewById(R.id.settingPage_tv_signOut);
        tv_signOut.setOnClickListener(this);
        rl_brushLoss = (RelativeLayout) v.findViewById(R.id.settingPage_rl_brushLoss);
        rl_brushLoss.setOnClickListener(this);
        rl_battery = (RelativeLayout) v.findViewById(R.id.settingPage_rl_battery);
        rl_ota = (RelativeLayout) v.findViewById(R.id.settingPage_rl_ota);
        rl_ota.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_signOut) {
            Intent intent = new Intent(getContext(), LogOutActivity.class);
            startActivityForResult(intent, REQ_LOGOUT);
        } else if (v == rl_deviceManagement) {
            Intent intent = new Intent(getContext(), DeviceManagerActivity.class);
            startActivity(intent);
        } else if (v == rl_ota) {
            // The prompt equals strings73 only after onStart sees Common.isNeedToUpdate or after
            // download_callback sets it.
            if (tv_otaPrompt.getText().equals(getString(R.string.strings73))) {
                Intent intent = new Intent(getContext(), DfuActivity.class);
                intent.putExtra("newVersion", serverVersion);
                startActivityForResult(intent,REQ_DFU);
                // Any earlier lock is released before a new one replaces it. With reference
                // counting off, a single release frees the lock however many times it was
                // acquired.
                if (null != wakeLock)
                    wakeLock.release();
                powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        } else if (v == rl_aboutUs) {
            // Russian and Kazakh open the detail page directly at index 1; all other languages
            // open the about list.
            if (Common.mLanguageUtils.getLanguage()==LanguageUtils.L_RUSSIAN || Common.mLanguageUtils.getLanguage()==LanguageUtils.L_KAZAKH) {
                Intent intent = new Intent(getContext(), AboutUsDetailActivity.class);
                intent.putExtra("index",1);
                startActivity(intent);
            }else{
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                startActivity(intent);
            }


        } else if (v == rl_feedback) {
            Intent intent = new Intent(getContext(), FeedbackActivity.class);
            startActivity(intent);
        } else if (v == rl_personalInformation) {
            Intent intent = new Intent(getContext(), PersonalInfoActivity.class);
            startActivity(intent);
        } else if (v == rl_brushLoss) {
            Intent intent = new Intent(getContext(), BrushHeadActivity.class);
            startActivity(intent);
        } else if (v == rl_brushNotification) {
            Intent intent = new Intent(getContext(), NotificationManagerActivity.class);
            startActivity(intent);
        } else if (v == rl_brushTimeSetting) {
            Intent intent = new Intent(getContext(), SetBrushTimeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * These codes only tell the two kinds handled by handler_network apart.
     */
    private static final int MSG_DOWNLOAD = 0x55A1;
    private static final int MSG_GET_VERSION = 0x55A2;
    /**
     * Packed three-digit version from the 0x27 reply, compared with serverVersion in
     * download_callback.
     */
    int deviceVersion;

    Handler handler_network = null;
    HandlerThread network_thread = null;
    boolean firstTimeGetVersion = true;

    @Override
    public void onStateChange(int stateCode) {
        // PROGRESS_READY is ignored. PREPARE and each progress update cancel the watchdog, FAILED
        // cancels it and closes the dialog, and FINISHED closes the dialog and reconnects.
        if (stateCode != DfuTool.PROGRESS_READY) {
            if (stateCode == DfuTool.PROGRESS_DFU_PREPARE) {
                mDialog.setMessage(getString(R.string.strings77));
                handler.removeCallbacks(runnable_OtaWatchDog);
            } else if (stateCode == DfuTool.PROGRESS_FAILED) {
                handler.removeCallbacks(runnable_OtaWatchDog);
                mDialog.dismiss();
                // Nulled so that onActivityResult builds a fresh dialog next time.
                mDialog = null;
                Toast.makeText(getContext(), R.string.strings80, Toast.LENGTH_SHORT).show();
            } else if (stateCode == DfuTool.PROGRESS_FINISHED) {
                mDialog.dismiss();
                mDialog = null;
                ((MainActivity) getActivity()).connect();
                // Clearing the flag makes onStart show strings72 again, which disables the
                // firmware row.
                Common.isNeedToUpdate = false;
                tv_otaPrompt.setText(R.string.strings72);
                tv_otaPrompt.setTextColor(getResources().getColor(R.color.mainColor));
                Toast.makeText(getContext(), R.string.strings79, Toast.LENGTH_SHORT).show();

            } else {
                // any other code is the upgrade progress in percent
                handler.removeCallbacks(runnable_OtaWatchDog);
                // For example, code 42 shows the strings78 text followed by "42%".
                mDialog.setMessage(getString(R.string.strings78) + stateCode + "%");
            }
        }
    }

    /**
     * A null return means the request failed and shows strings30. Message code 1052 carries a URL
     * and version and starts the download; 1051 does nothing here.
     */
    private void returnUpdate(OtaHttpReturn mReturn) {
        if (mReturn == null) {
            Toast.makeText(getContext(), R.string.strings30, Toast.LENGTH_SHORT).show();
        } else {
            if (mReturn.getMsgCode() == 1052) {
                downloadUrl = mReturn.getData().getUrl();
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The file is named after the last path segment of the URL; for example, a URL
                // ending in "/fw_124.bin" is saved as "fw_124.bin" in the external storage root.
                storagePath = storagePath + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                // A non-numeric version string throws NumberFormatException here, before any
                // download starts.
                serverVersion = Integer.parseInt(mReturn.getData().getVersion());
                // The download runs on its own thread. Exceptions are swallowed, so only the
                // callback reports the outcome.
                new Thread() {
                    @Override
                    public void run() {

                        try {
                            HttpJsonUtils2.downloadFile(downloadUrl, storagePath, download_callback);
                        } catch (Exception e) {

                        }
                    }
                }.start();
                Message msg = handler_network.obtainMessage();
                msg.what = MSG_DOWNLOAD;
                handler_network.handleMessage(msg);

            } else if (mReturn.getMsgCode() == 1051) {

            }
        }
    }
    /**
     * Posted 30 seconds after the upgrade starts. If no PREPARE, progress or failure state cancels
     * it first, it closes the dialog and shows the strings119 toast.
     */
    Runnable runnable_OtaWatchDog = new Runnable() {
        @Override
        public void run() {
            mDialog.dismiss();
            ToastUtil.showLongToast(getContext(), R.string.strings119);
        }
    };

    String downloadUrl;
    int serverVersion;
    /**
     * storagePath is later passed to DfuTool, so the upgrade flashes the file most recently
     * downloaded.
     */
    String storagePath=null;

    /**
     * Flags an update only when the download succeeded and the server version is strictly higher.
     * For example, 124 over 123 flags it, but 123 over 123 does not. View changes are posted to
     * the UI thread because the callback may arrive on the download thread.
     */
    HttpJsonUtils2.downloadCallback download_callback = new HttpJsonUtils2.downloadCallback() {
        @Override
        public void downloadOver(boolean isSucess, long fileSize) {
            if (isSucess && serverVersion>deviceVersion){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.isNeedToUpdate=true;
                        tv_otaPrompt.setTextColor(Color.parseColor("#CDBDEF"));
                        tv_otaPrompt.setText(R.string.strings73);
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK, the device is told to enter upgrade mode and the disconnect toast is suppressed.
        // A reconnect is scheduled after 3 s, the progress dialog and watchdog start, and DfuTool
        // scans using the downloaded file. A non-OK result only releases the wake lock.
        if (requestCode==REQ_DFU && resultCode== Activity.RESULT_OK){
            if (MainActivity.mDevice!=null) {
                MainActivity.mDevice.upgradeFirmware();
                ((MainActivity)getActivity()).skipDisconnectToast=true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).connect();
                    }
                },3000);
            }
            // An existing dialog is reused; it is null after a prior failure or finish.
            if (null == mDialog)
                mDialog = DialogUtil.showDialog(this, R.string.strings76);
            mDialog.show();
            handler.postDelayed(runnable_OtaWatchDog, 30000);
            mDfuTool = new DfuTool(getContext(),storagePath,this);
            mDfuTool.startScan(true);
        } else if (requestCode==REQ_DFU && null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
