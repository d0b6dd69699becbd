/*
 * Robolectric tests for the device manager screen, which pairs and connects the toothbrush over
 * Bluetooth Low Energy. Before each test the Toothbrush stub is installed on the shadow Bluetooth
 * adapter. advertise makes it visible to a scan at a given signal strength, bond makes it a bonded
 * device, and its device field takes a GATT interceptor that decides how a connection goes. The
 * flows run through pairing, the device list result, connection and the firmware read, with
 * MainActivity.mDevice and Common.userInfo as the shared state the screens read and clear. Idling
 * the main looper for set times drives the scan and connection timeouts.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.ConnectIntroduceActivity;
import com.jalribex.teethcare.DeviceListActivity;
import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.dialogs.DeviceNotFoundDialog;
import com.jalribex.teethcare.dialogs.DeviceNotScannedDialog;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.BraceletDevice;
import com.jalribex.teethcare.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {
    /**
     * The stub brush, installed afresh before every test.
     */
    Toothbrush brush;

    @Before
    public void reset() throws Exception {
        Fresh.app();
        brush = Toothbrush.install(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pairScansListsAndConnects() {
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        // Pairing must start a scan before the brush advertises, so the click comes first.
        dm.findViewById(R.id.deviceManager_btn_pair).performClick();
        brush.advertise(-60);
        // The device list is started for a result, which receiveResult later hands back to the
        // manager.
        ShadowActivity.IntentForResult list = shadowOf(dm).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), list.intent.getComponent().getClassName());

        DeviceListActivity dl = Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
        // The list screen runs its own scan, so the brush advertises again and the main looper is
        // idled to deliver the scan result into the adapter.
        brush.advertise(-60);
        ShadowLooper.idleMainLooper();
        ListView lv = dl.findViewById(R.id.deviceList_lv);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(Toothbrush.NAME, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // A signal of -60 must map to the third signal icon.
        assertEquals(R.mipmap.icon_rssi3, shadowOf(((ImageView) row.findViewById(R.id.device_rssi)).getDrawable()).getCreatedFromResId());
        // Picking the row must both answer RESULT_OK and store the brush's MAC in Common.userInfo.
        shadowOf(lv).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(dl).getResultCode());
        assertEquals(Toothbrush.MAC, Common.userInfo.getMac());

        shadowOf(dm).receiveResult(list.intent, Activity.RESULT_OK, null);
        // One second of idling must cover connecting and reading the firmware version, which must
        // come out as 1.2.3.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Toothbrush.NAME, text(dm, R.id.chosenDevice_tv_deviceName));
        assertEquals(Toothbrush.MAC, text(dm, R.id.chosenDevice_tv_deviceMac));
        assertEquals(dm.getString(R.string.chosenDevice_str2), text(dm, R.id.chosenDevice_tv_rssi));
        assertEquals(dm.getString(R.string.strings113_2), ShadowToast.getTextOfLatestToast());
        assertEquals("1.2.3", text(dm, R.id.deviceManager_tv_firmwareVersion));
    }

    @Test
    public void bluetoothOffAsksToEnableThenOffersTheBondedBrush() {
        // With the adapter off, pairing must ask the system to enable Bluetooth instead of
        // scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        dm.findViewById(R.id.deviceManager_btn_pair).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(dm).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bonding before the enable result arrives lets the manager offer the bonded brush, in a
        // dialog that must not be cancelable.
        brush.bond();
        shadowOf(dm).receiveResult(enable.intent, Activity.RESULT_OK, null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dm.getString(R.string.strings115), shadowOf(offer).getMessage().toString());
        assertFalse(shadowOf(offer).isCancelable());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Toothbrush.MAC, text(dm, R.id.chosenDevice_tv_deviceMac));
        assertEquals(dm.getString(R.string.chosenDevice_str2), text(dm, R.id.chosenDevice_tv_rssi));
    }

    @Test
    public void noBrushInSightShowsTheNotScannedDialog() {
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        View pair = dm.findViewById(R.id.deviceManager_btn_pair);
        pair.performClick();
        // Twenty seconds with nothing advertising must be long enough for the scan to give up and
        // show the not-scanned dialog.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceNotScannedDialog && dialog.isShowing());

        // Refresh must close the dialog and scan again; the brush advertises only after the tap,
        // so only the new scan can find it and open the device list.
        dialog.findViewById(R.id.deviceNotFound_btn_refresh).performClick();
        assertFalse(dialog.isShowing());
        brush.advertise(-70);
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(dm).getNextStartedActivityForResult().intent.getComponent().getClassName());

        pair.performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.deviceNotFound_iv_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog must leave the pair button visible so the user can retry.
        assertEquals(View.VISIBLE, pair.getVisibility());

        pair.performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Skip must leave the pairing flow for the connection introduction screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_btn_skip).performClick();
        assertEquals(ConnectIntroduceActivity.class.getName(),
                shadowOf(dm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectWithoutServicesShowsNotFoundAndDropsTheDevice() {
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        dm.findViewById(R.id.deviceManager_btn_pair).performClick();
        brush.advertise(-80);
        ShadowActivity.IntentForResult list = shadowOf(dm).getNextStartedActivityForResult();
        // An interceptor that does nothing means the connection request is never answered.
        shadowOf(brush.device).setGattConnectionInterceptor(gatt -> { });  // the brush never answers
        Common.userInfo.setMac(Toothbrush.MAC);  // as picking it in the list does
        shadowOf(dm).receiveResult(list.intent, Activity.RESULT_OK, null);
        // The device object must exist as soon as the result arrives, before any answer from the
        // brush.
        assertNotNull(MainActivity.mDevice);

        // After the connection timeout the manager must show the not-found dialog and drop the
        // device.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceNotFoundDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(MainActivity.mDevice);
    }

    @Test
    public void unpairBothAnswersClearTheBinding() {
        // Both answers to the unpair question must clear the same state, so the setup is repeated
        // for each answer.
        for (int answer : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // Seeds a bound brush with a sync time, a score, one brushing record and a device
            // object, all of which unpairing must clear.
            Common.userInfo.setMac(Toothbrush.MAC);
            Common.userInfo.setDeviceName(Toothbrush.NAME);
            Common.userInfo.setLastSyncTime(1000L);
            Common.userInfo.setScore(30);
            DBHelper db = DBHelper.getDbHelper(RuntimeEnvironment.getApplication());
            BrushingRecord record = new BrushingRecord();
            record.setStartTime(Calendar.getInstance());
            record.setTotalTime(120);
            db.insertBrushRecord(record);
            MainActivity.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), Toothbrush.MAC);
            // Idles one second before the screen opens, so anything queued while the device object
            // was being set up has run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            ActivityController<DeviceManagerActivity> screen = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
            DeviceManagerActivity dm = screen.get();
            dm.findViewById(R.id.chosenDevice_btn_disconnect).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            UserInfo stored = UserInfo.getUserInfoFromSharedPreferences(dm);
            assertEquals("", stored.getMac());
            assertEquals(0L, stored.getLastSyncTime());
            assertEquals(0, stored.getScore());
            assertEquals(0, db.queryBrushReocords().size());
            assertNull(MainActivity.mDevice);
            assertEquals(View.VISIBLE, dm.findViewById(R.id.deviceManager_btn_pair).getVisibility());
            // Destroying the screen keeps it from handling events during the next pass of the
            // loop.
            screen.destroy();
        }
    }

    @Test
    public void linkStartedOnTheMainScreenShowsConnected() {
        Common.userInfo.setMac(Toothbrush.MAC);
        Common.userInfo.setDeviceName(Toothbrush.NAME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link is started from the dashboard, and a device manager opened afterwards must show
        // it connected, with user info and firmware, without pairing again.
        main.findViewById(R.id.dash_iv_connect).performClick();
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(dm.getString(R.string.chosenDevice_str2), text(dm, R.id.chosenDevice_tv_rssi));
        assertEquals(View.VISIBLE, dm.findViewById(R.id.deviceManager_ll_userInfo).getVisibility());
        assertEquals("1.2.3", text(dm, R.id.deviceManager_tv_firmwareVersion));
    }

    @Test
    public void linkWithoutServicesTimesOutAndLeavingStopsTheScan() {
        ActivityController<DeviceManagerActivity> screen = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        DeviceManagerActivity dm = screen.get();
        dm.findViewById(R.id.deviceManager_btn_pair).performClick();
        brush.advertise(-80);
        ShadowActivity.IntentForResult list = shadowOf(dm).getNextStartedActivityForResult();
        // the brush takes the link but offers no service
        shadowOf(brush.device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).notifyConnection(Toothbrush.MAC));
        Common.userInfo.setMac(Toothbrush.MAC);
        shadowOf(dm).receiveResult(list.intent, Activity.RESULT_OK, null);
        // After twenty seconds without services the outcome must match the unanswered case: the
        // not-found dialog is shown and there is no device.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceNotFoundDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(MainActivity.mDevice);

        ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_iv_close).performClick();
        // Pairing again starts a new scan, which destroying the screen must stop, leaving no LE
        // scan callback registered.
        dm.findViewById(R.id.deviceManager_btn_pair).performClick();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
