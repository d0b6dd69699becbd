package com.jalribex.teethcare;

import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.stubs.VendorServer;
import com.jalribex.teethcare.dfu.DfuService;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.settingpage.DfuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final String DFU_MAC = "C4:7A:00:17:41:02";
    private Application app;
    private MainActivity main;

    @Before
    public void reset() throws Exception {
        app = Fresh.app();
        VendorServer.start();
    }

    // Waits for the app's network threads, running what they hand to the main thread.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private String row() {
        return ((TextView) main.findViewById(R.id.settingPage_tv_otaPrompt)).getText().toString();
    }

    // Update now on DfuActivity; the brush restarts into its bootloader, which advertises as DfuTarg.
    private Intent updateNow(Toothbrush brush) {
        main.findViewById(R.id.settingPage_rl_ota).performClick();
        ShadowActivity.IntentForResult dfu = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(125, dfu.intent.getIntExtra("newVersion", 0));
        DfuActivity screen = Robolectric.buildActivity(DfuActivity.class, dfu.intent).setup().get();
        screen.findViewById(R.id.dfu_btn_upgrade).performClick();
        shadowOf(main).clearStartedServices();
        shadowOf(main).receiveResult(dfu.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(brush.upgradeRequested);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        byte[] record = {2, 1, 6, 8, 9, 'D', 'f', 'u', 'T', 'a', 'r', 'g'};
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks())
            scan.onLeScan(adapter.getRemoteDevice(DFU_MAC), -50, record);
        return shadowOf(app).getNextStartedService();
    }

    private void dfuReports(String action, int data) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, DFU_MAC).putExtra(DfuBaseService.EXTRA_DATA, data));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerFirmwareIsDownloadedAndFlashedThroughDfu() throws Exception {
        Toothbrush brush = Fresh.connect();
        main = Fresh.settings();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // battery, then the version reply
        assertEquals("1.2.3", Common.firmwarmVersion);
        await(() -> row().equals(app.getString(R.string.strings73)));
        assertTrue(Common.isNeedToUpdate);

        Intent service = updateNow(brush);
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(DFU_MAC, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(((Uri) service.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI)).getPath());
        assertEquals("teethcare_125.zip", zip.getName());
        assertEquals(new File(VendorServer.start(), "firmware/teethcare_125.zip").length(), zip.length());

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, 42);
        assertEquals(app.getString(R.string.strings78) + "42%", shadowOf(dialog).getMessage().toString());
        dfuReports(DfuBaseService.BROADCAST_ERROR, 4096);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.strings80), ShadowToast.getTextOfLatestToast());

        updateNow(brush); // a second try
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.strings79), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.strings72), row());
        assertFalse(Common.isNeedToUpdate);
    }
}
