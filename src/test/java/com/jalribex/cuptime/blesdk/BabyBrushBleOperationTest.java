/*
 * Drives BabyBrushBleOperation against a Toothbrush installed in the Robolectric application. Each
 * SDK call must show up in the brush's recorded state, and frames the brush sends must reach the
 * callbacks registered on the SDK. A single test covers changing and checking the password,
 * setting and reading back the time, the light, the brushing count and its clear, and a button
 * press. The test idles the main looper so replies are delivered before each assertion.
 */
package com.jalribex.cuptime.blesdk;

import android.app.Application;

import com.jalribex.stubs.Toothbrush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BabyBrushBleOperationTest {
    @Test
    public void callsWriteTheirFramesAndRepliesReachTheCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        Toothbrush brush = Toothbrush.install(app);
        new Bledevice(app, Toothbrush.MAC);  // the caller's link to the brush
        BabyBrushBleOperation sdk = new BabyBrushBleOperation(app);
        // A second of looper time lets work posted while the objects were built run before the
        // first SDK call.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        sdk.alterPassword("123456");
        // A wrong password leaves passwordAccepted false and does not change the stored password.
        sdk.checkPassword("12345");
        assertEquals("123456", brush.password);
        assertFalse(brush.passwordAccepted);
        sdk.checkPassword("123456");
        assertTrue(brush.passwordAccepted);

        Calendar set = Calendar.getInstance();
        set.set(2024, Calendar.FEBRUARY, 29, 13, 45);
        sdk.setTime(set);
        Calendar[] got = new Calendar[1];
        sdk.getTime(c -> got[0] = c);
        ShadowLooper.idleMainLooper();
        // Only the date and the hour and minute are compared (%tF, %tR), because set() keeps the
        // current seconds and milliseconds in the calendar.
        assertEquals(String.format("%tF %<tR", set), String.format("%tF %<tR", got[0]));

        sdk.lightOn(BabyBrushBleOperation.BREATHE_LIGHT_GREEN, (byte) 5);
        assertEquals(BabyBrushBleOperation.BREATHE_LIGHT_GREEN, brush.lightColor);
        assertEquals(5, brush.lightTime);

        // Starting at -1 means a missing reply and a reply of 0 give different values.
        int[] count = {-1};
        sdk.setBrushingCallback(n -> count[0] = n);
        brush.brushingCount = 300;
        brush.sendBrushingCount();
        ShadowLooper.idleMainLooper();
        assertEquals(300, count[0]);
        sdk.clearBrushingCount();
        brush.sendBrushingCount();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count[0]);

        boolean[] pressed = {false};
        sdk.setButtonPressedCallback(() -> pressed[0] = true);
        brush.pressButton();
        ShadowLooper.idleMainLooper();
        assertTrue(pressed[0]);
    }
}
