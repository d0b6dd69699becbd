/*
 * Drives the firmware update from the Settings tab to the end of the flash, and separately tests
 * the HTTP helper the app uses. Settings reads the brush's version and compares it with the stub
 * vendor server's version. The update row then offers version 125. DfuActivity's result makes the
 * brush restart into its bootloader. A faked scan of that bootloader starts DfuService with the
 * downloaded zip. Progress and error broadcasts then drive the progress dialog, the toasts and the
 * row. The HTTP test runs HttpJsonUtils2 against a local HttpServer. It checks that concurrent
 * calls get their own answers, that form bodies are encoded once, and how cookies, a 500 status
 * and a failed download are handled.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.stubs.VendorServer;
import com.jalribex.teethcare.dfu.DfuService;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.settingpage.DfuActivity;
import com.jalribex.teethcare.utils.HttpJsonUtils2;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Address the bootloader advertises from, different from the brush's own MAC. The DFU intent
     * must name this address.
     */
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
        // Polls for up to 500 x 20 ms = 10 s. Each pass idles the main looper so that callbacks
        // posted by network threads run. The final assert fails the test if the condition never
        // held.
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
        // 125 is the version the stub server offers. A zero would mean the extra is missing.
        assertEquals(125, dfu.intent.getIntExtra("newVersion", 0));
        DfuActivity screen = Robolectric.buildActivity(DfuActivity.class, dfu.intent).setup().get();
        screen.findViewById(R.id.dfu_btn_upgrade).performClick();
        // Clears the services started so far, so the next started service read from the app is the
        // DFU one.
        shadowOf(main).clearStartedServices();
        // Passes DfuActivity's result back to MainActivity by hand, since the two activities were
        // built separately.
        shadowOf(main).receiveResult(dfu.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(brush.upgradeRequested);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        byte[] record = {2, 1, 6, 8, 9, 'D', 'f', 'u', 'T', 'a', 'r', 'g'};
        // Gives each LE scan callback the app registered the bootloader's advertisement, at
        // DFU_MAC with RSSI -50.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks())
            scan.onLeScan(adapter.getRemoteDevice(DFU_MAC), -50, record);
        return shadowOf(app).getNextStartedService();
    }

    private void dfuReports(String action, int data) {
        // Sends the local broadcast DfuBaseService would send, with the device address and a
        // progress value or error code, then idles so the receivers run.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, DFU_MAC).putExtra(DfuBaseService.EXTRA_DATA, data));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerFirmwareIsDownloadedAndFlashedThroughDfu() throws Exception {
        Toothbrush brush = Fresh.connect();
        // a larger file left at the download path by an earlier download
        Files.write(new File(Environment.getExternalStorageDirectory(), "teethcare_125.zip").toPath(), new byte[100000]);
        main = Fresh.settings();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // battery, then the version reply
        assertEquals("1.2.3", Common.firmwarmVersion);
        await(() -> row().equals(app.getString(R.string.strings73)));
        assertTrue(Common.isNeedToUpdate);

        // the row tapped twice, then the update screen closed: no wake lock stays held
        main.findViewById(R.id.settingPage_rl_ota).performClick();
        // The lock taken by the first tap. The second tap must release it rather than leave it
        // held.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        main.findViewById(R.id.settingPage_rl_ota).performClick();
        assertFalse(first.isHeld());
        // Discards the first tap's DfuActivity intent. The second one is then cancelled as if the
        // user closed the screen.
        shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Intent service = updateNow(brush);
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(DFU_MAC, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(((Uri) service.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI)).getPath());
        assertEquals("teethcare_125.zip", zip.getName());
        // A matching length shows that the stale 100000-byte file was replaced by the server's
        // file, not reused.
        assertEquals(new File(VendorServer.start(), "firmware/teethcare_125.zip").length(), zip.length());

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, 42);
        // Progress text is the strings78 prefix followed by the percent, here 42%.
        assertEquals(app.getString(R.string.strings78) + "42%", shadowOf(dialog).getMessage().toString());
        // An error closes the dialog and toasts strings80. The flow must still allow another
        // attempt.
        dfuReports(DfuBaseService.BROADCAST_ERROR, 4096);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.strings80), ShadowToast.getTextOfLatestToast());

        updateNow(brush); // a second try
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Completion closes the dialog, toasts strings79, resets the row to strings72 and clears
        // the update flag.
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.strings79), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.strings72), row());
        assertFalse(Common.isNeedToUpdate);
    }

    /**
     * Contains +, =, & and a space, all of which form encoding must escape.
     */
    private static final String NOTE = "1+1=2 & more";

    private static void assertOneField(Object body) throws Exception {
        // Exactly one field: encoding the body twice, or leaving & unescaped, would yield a
        // different decoded value or two fields.
        String[] fields = ((String) body).split("&");
        assertEquals(1, fields.length);
        assertEquals(NOTE, URLDecoder.decode(fields[0].substring("note=".length()), "UTF-8"));
    }

    @Test
    public void theHttpHelperSendsWhatItIsGivenAndReturnsOnlyItsOwnAnswer() throws Exception {
        // answers with the request's path, Cookie header and body; /fail with 500, /slow after 1 s
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool, so the one-second /slow request does not hold up the /ok request sent
        // during it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", x -> {
            Map<String, String> seen = new HashMap<>();
            seen.put("path", x.getRequestURI().getPath());
            seen.put("cookie", x.getRequestHeaders().getFirst("Cookie"));
            seen.put("body", new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                Thread.sleep(seen.get("path").equals("/slow") ? 1000 : 0);
            } catch (InterruptedException e) {
            }
            byte[] out = new Gson().toJson(seen).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(seen.get("path").equals("/fail") ? 500 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        // The server was bound to port 0, so the port the system picked is read back.
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        List<NameValuePair> form = Collections.singletonList(new BasicNameValuePair("note", NOTE));

        List<Map<?, ?>> slow = new ArrayList<>();
        // GET /slow runs on its own thread. The 300 ms sleep keeps it in flight while this thread
        // posts to /ok, so each call must get back only its own answer.
        Thread other = new Thread(() -> slow.add(HttpJsonUtils2.doGetHttpRequest_Sync(url + "/slow", null, Map.class)));
        other.start();
        Thread.sleep(300);
        assertOneField(HttpJsonUtils2.doPostUrlEncoded(url + "/ok", form, Map.class).get("body"));
        other.join();
        assertEquals("/slow", slow.get(0).get("path"));

        // The cookie travels in this one-element array, which the helper may update from the
        // answer.
        String[] cookie = {"sid=1"};
        Map<?, ?> seen = HttpJsonUtils2.doPostFormUrlEncodedConsistedCookie(url + "/ok", form, Map.class, cookie);
        assertOneField(seen.get("body"));
        assertEquals("sid=1", cookie[0]); // the answer set no cookie
        // A 500 status must give null instead of a parsed body.
        assertNull(HttpJsonUtils2.doPostFormUrlEncodedConsistedCookie(url + "/fail", form, Map.class, cookie));
        // The multipart variant takes the cookie as a string and must send it as the Cookie
        // header.
        assertEquals("sid=1", HttpJsonUtils2.doPostFormMultipartConsistedCookie(url + "/ok", form, Map.class, "sid=1").get("cookie"));

        BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        // A download that cannot succeed must call back with false.
        HttpJsonUtils2.downloadFile("http://api.vendor.example/firmware/teethcare_999.zip",
                new File(app.getCacheDir(), "missing.zip").getPath(), (ok, size) -> done.add(ok));
        // poll gives null after 10 s with no callback, which also fails against false.
        assertEquals(false, done.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }
}
