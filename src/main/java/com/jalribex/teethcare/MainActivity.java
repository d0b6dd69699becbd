/*
 * Runs the main four-tab screen and the connection to the Bluetooth bracelet device. connect()
 * works as a toggle. It drops a live link, or else builds a new BraceletDevice for the stored MAC,
 * shows a progress dialog and posts a watchdog. If no services-discovered broadcast cancels the
 * watchdog in time, it disconnects and shows a not-found dialog. The broadcast receiver syncs the
 * device clock once services are found, and jumps to the brushing tab on one particular data
 * frame. previous_fragment records the tab on screen, and the static mDevice and isBrushingStart
 * are shared with other screens.
 */
package com.jalribex.teethcare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.teethcare.dialogs.DeviceNotFoundDialog;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;
import com.jalribex.teethcare.utils.BraceletDevice;
import com.jalribex.teethcare.utils.DialogUtil;
import com.jalribex.teethcare.utils.ToastUtil;

import java.util.Calendar;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read and cleared only inside connect(), so it stays set until the next disconnect that
     * connect() performs.
     */
    public boolean skipDisconnectToast = false;

    /**
     * Callback handed to DeviceNotFoundDialog. It only dismisses the dialog and keeps the
     * reference, so later timeouts show the same dialog instance again.
     */
    Runnable runnable_iv_close = new Runnable() {

        public void run() {
            not_found_dialog.dismiss();
        }
    };

    /**
     * Posted by connect() with a 20 s delay and by onActivityResult() with a 15 s delay. If it
     * runs, the attempt is given up: the progress dialog goes away, the not-found dialog appears
     * and the device reference is dropped.
     */
    Runnable runnable_connectDialogWatchDog = new Runnable() {

        public void run() {
            if (connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }

            // Created lazily on the first timeout and reused after that.
            if (not_found_dialog == null) {
                not_found_dialog = new DeviceNotFoundDialog(
                        MainActivity.this, runnable_iv_close);
            }

            not_found_dialog.show();
            // A services-discovered broadcast cancels this runnable; a failed or dropped link
            // may already have cleared mDevice.
            if (mDevice != null)
                mDevice.disconnectedDevice();
            mDevice = null;
        }
    };

    /**
     * Static, so ModeIntroduceActivity can send the chosen mode to the same device. A null value
     * means no device object exists.
     */
    public static BraceletDevice mDevice;

    /**
     * Created when the activity is constructed, so posted runnables run on the UI thread. It
     * carries the watchdog, the back-press reset and the delayed brushing update.
     */
    Handler handler = new Handler();

    /**
     * While true, taps on the dashboard, history and setting tabs go through
     * brushingSwitchNotification() instead of switching tabs.
     */
    public static boolean isBrushingStart = false;

    /**
     * Does nothing when no MAC is stored. With a connected device it disconnects. Otherwise it
     * starts a new connection attempt.
     */
    public void connect() {
        if (Common.userInfo.getMac() == null
                || Common.userInfo.getMac().equals("")) {
            return;
        }

        if (mDevice != null && mDevice.isConnected()) {

            mDevice.disconnectedDevice();
            mDevice = null;
            // skipDisconnectToast suppresses the disconnect toast exactly once, then resets itself.
            if (skipDisconnectToast) {
                skipDisconnectToast = false;
            } else {
                ToastUtil.showShortToast(getApplicationContext(),
                        R.string.strings113);
            }

        } else {
            // With Bluetooth off, the user is asked to enable it and the method stops.
            // onActivityResult() continues the attempt once the user agrees.
            if (!DialogUtil.getBleStatus(this.getApplicationContext()
                    .getApplicationContext())) {
                DialogUtil.enableBluetooth(MainActivity.this);
                return;
            }

            // A device object that exists but is not connected, for example one still connecting,
            // is overwritten here without a disconnect call.
            mDevice = new BraceletDevice(this.getApplicationContext()
                    .getApplicationContext(), Common.userInfo.getMac());

            // A dialog left over from an earlier attempt is reused. The watchdog and the receiver
            // set the field to null after dismissing it, so the next attempt builds a fresh one.
            if (connectDialog == null)
                connectDialog = DialogUtil.showDialog(this, R.string.strings19);

            connectDialog.show();

            handler.postDelayed(runnable_connectDialogWatchDog, 20 * 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns here after the user has turned Bluetooth on, as connect() asked. This path
        // connects straight away, with a shorter 15 s watchdog.
        if (requestCode == DialogUtil.REQUEST_ENABLE_BT
                && resultCode == RESULT_OK) {
            if (TextUtils.isEmpty(Common.userInfo.getMac())) {
                ToastUtil.showShortToast(getApplicationContext(),
                        R.string.strings21);
                return;
            }

            mDevice = new BraceletDevice(this.getApplicationContext()
                    .getApplicationContext(), Common.userInfo.getMac());

            if (connectDialog == null)
                connectDialog = DialogUtil.showDialog(this, R.string.strings19);

            connectDialog.show();

            handler.postDelayed(runnable_connectDialogWatchDog, 15 * 1000);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Non-null while a connection attempt shows its progress.
     */
    ProgressDialog connectDialog;

    Dialog not_found_dialog;

    IntentFilter filter;

    /**
     * Reacts to device broadcasts while registered, which is between onStart() and onStop().
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED") {
                runOnUiThread(new Runnable() {

                    public void run() {
                        // Cancels only the watchdog; the back-press reset and any delayed
                        // brushing update still run.
                        handler.removeCallbacks(runnable_connectDialogWatchDog);
                        if (connectDialog != null) {
                            connectDialog.dismiss();
                            connectDialog = null;
                        }
                        mDevice.syncTime(Calendar.getInstance());
                    }
                });
            } else if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE") {
                // A frame whose first two bytes match this pair, while another tab is showing,
                // opens the brushing tab. Half a second later the same second byte is handed to
                // the brushing fragment. The delay is needed because the transaction that
                // onClick() commits runs later, not at once.
                byte[] receData = intent.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");

                if (receData[0] == 0x28
                        && receData[1] == (byte) 0x88 &&
                        !(previous_fragment instanceof BrushingFragment)) {
                    onClick(tv_brushing);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ((BrushingFragment) fragment_brushing).
                                    brushProgress((byte) 0x88, (byte) 0);
                        }
                    }, 500);

                }
            }
        }
    };

    FrameLayout fl_container;

    TextView tv_dashBoard, tv_brushing, tv_history, tv_setting;

    protected Fragment fragment_dashBoard, fragment_brushing,
            fragment_history, fragment_setting;

    /**
     * The fragment currently on screen. It starts as the dashboard and decides which fragment
     * switchFragment() takes away on the next tab change.
     */
    Fragment previous_fragment;

    /**
     * Armed by the first back press for 3 s. A second press inside that window exits.
     */
    boolean isBackPressed = false;

    @Override
    public void onBackPressed() {
        if (!isBackPressed) {
            isBackPressed = true;
            Toast.makeText(this, R.string.strings95, Toast.LENGTH_SHORT)
                    .show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isBackPressed = false;
                }
            }, 3000);

        } else {
            // Drops every pending runnable, including the watchdog and the back-press reset,
            // before all activities are closed.
            handler.removeCallbacksAndMessages(null);
            AppManager.getInstance().killAllActivity();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Saves the first-time flag, then clears the tracked activity stack and adds itself, so
     * afterwards this is the only tracked activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save userinfo status
        Common.userInfo.setFirstTimeIntoAPP(true);
        Common.userInfo.SyncToLocal(getApplicationContext());
        AppManager.getInstance().killAllActivity();
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);

        // The filter is kept in a field because onStart() registers the receiver again with it.
        filter = new IntentFilter();
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE");

        registerReceiver(receiver, filter);

        getViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Only the dashboard and history fragments are added at start. History is hidden rather than
     * removed, and from then on it is only shown or hidden, while the other three are added on
     * selection and removed on leaving.
     */
    private void getViews() {
        tv_dashBoard = (TextView) findViewById(R.id.main_tv_dashBoard);
        tv_dashBoard.setOnClickListener(this);
        tv_brushing = (TextView) findViewById(R.id.main_tv_brushing);
        tv_brushing.setOnClickListener(this);
        tv_history = (TextView) findViewById(R.id.main_tv_history);
        tv_history.setOnClickListener(this);
        tv_setting = (TextView) findViewById(R.id.main_tv_setting);
        tv_setting.setOnClickListener(this);

        fragment_dashBoard = new DashBoardFragment();
        fragment_brushing = new BrushingFragment();
        fragment_history = new HistoryFragment();
        fragment_setting = new SettingFragment();


        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();

        ft.add(R.id.main_fl_container, fragment_dashBoard);
        previous_fragment = fragment_dashBoard;
        ft.add(R.id.main_fl_container, fragment_history);
        ft.hide(fragment_history);
        ft.commit();
    }

    /**
     * Each branch returns early when its tab is already showing. Otherwise it resets every tab,
     * commits the removal or hiding of the previous fragment in a separate transaction, and adds
     * or shows the new fragment. For example, going from dashboard to history removes the
     * dashboard and shows the hidden history; going back hides history and adds the dashboard
     * again.
     */
    @Override
    public void onClick(View v) {

        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (v == tv_dashBoard) {
            if (isBrushingStart) {
                brushingSwitchNotification(v);
                return;
            }

            if (previous_fragment instanceof DashBoardFragment) {
                return;
            }
            unselectedAll();

            Drawable dw = getResources().getDrawable(
                    R.mipmap.icon_dashboard_selected);
            // Bounds are clipHeightt pixels shorter than the icon's own height, so a 60 px tall
            // icon gets bounds 55 px tall.
            dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight()
                    - clipHeightt);
            ft.add(R.id.main_fl_container, fragment_dashBoard);
            tv_dashBoard.setCompoundDrawables(null, dw, null, null);
            tv_dashBoard.setTextColor(Color.parseColor("#5680B8"));

            switchFragment(previous_fragment);
            previous_fragment = fragment_dashBoard;
        } else if (v == tv_brushing) {
            // Unlike the other tabs, brushing has no isBrushingStart check, so it can always be
            // opened.
            if (previous_fragment instanceof BrushingFragment) {
                return;
            }
            unselectedAll();
            switchFragment(previous_fragment);
            previous_fragment = fragment_brushing;

            Drawable dw = getResources().getDrawable(
                    R.mipmap.icon_brushing_selected);
            dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight()
                    - clipHeightt);
            ft.add(R.id.main_fl_container, fragment_brushing);
            tv_brushing.setCompoundDrawables(null, dw, null, null);
            tv_brushing.setTextColor(Color.parseColor("#5680B8"));

        } else if (v == tv_history) {

            if (isBrushingStart) {
                brushingSwitchNotification(v);
                return;
            }

            if (previous_fragment instanceof HistoryFragment) {
                return;
            }
            unselectedAll();
            switchFragment(previous_fragment);
            previous_fragment = fragment_history;

            Drawable dw = getResources().getDrawable(
                    R.mipmap.icon_history_selected);
            dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight()
                    - clipHeightt);
            ft.show(fragment_history);
            tv_history.setCompoundDrawables(null, dw, null, null);
            tv_history.setTextColor(Color.parseColor("#5680B8"));

        } else if (v == tv_setting) {
            if (isBrushingStart) {
                brushingSwitchNotification(v);
                return;
            }
            if (previous_fragment instanceof SettingFragment) {
                return;
            }
            unselectedAll();
            switchFragment(previous_fragment);
            previous_fragment = fragment_setting;


            Drawable dw = getResources().getDrawable(
                    R.mipmap.icon_setting_selected);
            dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight()
                    - clipHeightt);
            ft.add(R.id.main_fl_container, fragment_setting);
            tv_setting.setCompoundDrawables(null, dw, null, null);
            tv_setting.setTextColor(Color.parseColor("#5680B8"));

        }
        try {
            // Allowing state loss lets a switch after the activity state was saved go through
            // like the rest of it; other commit failures are swallowed.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Asks for confirmation before leaving an active brushing session. The runnable given to the
     * dialog clears isBrushingStart and adds the time since the fragment's c_start to its
     * previousBrushTime. At 30 s or more, the session is finished through the fragment; 20 s
     * elapsed plus 12 s earlier gives 32 s and finishes. Below 30 s, for example 10 s plus 5 s,
     * the tap is replayed and now passes the isBrushingStart check.
     */
    private void brushingSwitchNotification(final View view) {
        DialogUtil.showModalDialog(
                MainActivity.this,
                R.string.strings97,
                R.string.strings96,
                R.string.strings98,

                R.string.strings99,
                new Runnable() {
                    @Override
                    public void run() {
                        isBrushingStart = false;
                        long c_end = System.currentTimeMillis();

                        long c_start = ((BrushingFragment) fragment_brushing).c_start;

                        long previos_brushTime = ((BrushingFragment) fragment_brushing).previousBrushTime;

                        if ((c_end - c_start + previos_brushTime) >= 30 * 1000) {
                            ((BrushingFragment) fragment_brushing).mainActivityFinishBurshing();
                        } else {

                            onClick(view);
                        }
                    }
                }, null);
    }

    /**
     * Commits its own transaction, apart from the one onClick() builds. History is only hidden,
     * matching how getViews() keeps it attached. A null argument does nothing.
     */
    private void switchFragment(Fragment previous) {
        if (previous != null) {
            FragmentTransaction ft = this.getSupportFragmentManager()
                    .beginTransaction();
            if (previous instanceof DashBoardFragment) {
                ft.remove(previous);
            } else if (previous instanceof BrushingFragment) {
                ft.remove(previous);
            } else if (previous instanceof HistoryFragment) {
                ft.hide(previous);
            } else if (previous instanceof SettingFragment) {
                ft.remove(previous);
            }
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Shows the History tab, as tapping it does.
     */
    public void switchToHistoryFragment() {
        onClick(tv_history);
    }

    /**
     * Pixels taken off the height of every tab icon's bounds, in both the selected and plain
     * states.
     */
    int clipHeightt = 5;

    /**
     * Puts the plain icon and white text back on all four tabs, so that only the tab then
     * highlighted by onClick() stands out.
     */
    public void unselectedAll() {
        Drawable draw1 = getResources().getDrawable(
                R.mipmap.icon_dashboard);
        draw1.setBounds(0, 0, draw1.getIntrinsicWidth(),
                draw1.getIntrinsicHeight() - clipHeightt);
        tv_dashBoard.setCompoundDrawables(null, draw1, null, null);
        tv_dashBoard.setTextColor(Color.WHITE);

        Drawable draw2 = getResources().getDrawable(
                R.mipmap.icon_brushing);

        draw2.setBounds(0, 0, draw2.getIntrinsicWidth(),
                draw2.getIntrinsicHeight() - clipHeightt);
        tv_brushing.setCompoundDrawables(null, draw2, null, null);
        tv_brushing.setTextColor(Color.WHITE);

        Drawable draw3 = getResources().getDrawable(
                R.mipmap.icon_history);

        draw3.setBounds(0, 0, draw3.getIntrinsicWidth(),
                draw3.getIntrinsicHeight() - clipHeightt);
        tv_history.setCompoundDrawables(null, draw3, null, null);
        tv_history.setTextColor(Color.WHITE);

        Drawable draw4 = getResources().getDrawable(
                R.mipmap.icon_setting);
        draw4.setBounds(0, 0, draw4.getIntrinsicWidth(),
                draw4.getIntrinsicHeight() - clipHeightt);
        tv_setting.setCompoundDrawables(null, draw4, null, null);
        tv_setting.setTextColor(Color.WHITE);
    }
}
