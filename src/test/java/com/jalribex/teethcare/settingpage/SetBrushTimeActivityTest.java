/*
 * Drives the brush-time settings screen against the Toothbrush stub. The screen reads the brush's
 * four quarter times and marks the option whose total matches. Tapping an option stores its total
 * in the user info at once, and saving writes that total to the brush as quarters. The stub posts
 * its replies on the main looper, so each test idles the looper after opening the screen or
 * saving, before it checks what arrived.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Application;
import android.widget.TextView;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.services.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetBrushTimeActivityTest {
    /**
     * The text colour the screen gives the chosen option; the tests compare it with
     * getCurrentTextColor.
     */
    private static final int SELECTED = 0xffaacf95;
    /**
     * Option ids in screen order; color() takes a 1-based option number, so option 1 reads
     * OPTIONS[0].
     */
    private static final int[] OPTIONS = {R.id.setBrushTime_tv_option1, R.id.setBrushTime_tv_option2,
            R.id.setBrushTime_tv_option3, R.id.setBrushTime_tv_option4};
    private Application app;

    @Before
    public void reset() throws Exception {
        app = Fresh.app();
    }

    /**
     * Opens the screen the way a user does, from the settings page, then idles the main looper so
     * the brush's reply with its times is handled before the test looks at the options.
     */
    private static SetBrushTimeActivity fromSettings() {
        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_brushTimeSetting).performClick();
        SetBrushTimeActivity screen = Fresh.next(main, SetBrushTimeActivity.class);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static int color(SetBrushTimeActivity screen, int option) {
        return ((TextView) screen.findViewById(OPTIONS[option - 1])).getCurrentTextColor();
    }

    @Test
    public void readsTheBrushTimeAndSendsTheChosenOne() {
        Toothbrush brush = Fresh.connect();
        // brushingTimes is final, so the stub's quarters are overwritten in place; 40+50+50+40
        // gives 180 seconds, the fourth option.
        System.arraycopy(new byte[]{40, 50, 50, 40}, 0, brush.brushingTimes, 0, 4);
        SetBrushTimeActivity screen = fromSettings();
        assertEquals(SELECTED, color(screen, 4));
        assertEquals(180, Common.userInfo.getBrushTime());

        // Choosing an option moves the highlight and stores the new total, 150, in shared
        // preferences before save is pressed.
        screen.findViewById(R.id.setBrushTime_tv_option3).performClick();
        assertEquals(SELECTED, color(screen, 3));
        assertFalse(color(screen, 4) == SELECTED);
        assertEquals(150, UserInfo.getUserInfoFromSharedPreferences(app).getBrushTime());
        // Save writes 150 to the brush as quarters 35, 40, 40, 35, shows the confirmation toast
        // and closes the screen.
        screen.findViewById(R.id.setBrushTime_btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new byte[]{35, 40, 40, 35}, brush.brushingTimes);
        assertEquals(app.getString(R.string.strings71), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingBeforeTheReplySendsTheStoredTime() {
        Toothbrush brush = Fresh.connect();
        Common.userInfo.setBrushTime(150);
        // The looper is not idled after the screen starts, so no reply from the brush is handled
        // yet; both the marked option and the quarters sent come from the stored 150 seconds.
        SetBrushTimeActivity screen = Robolectric.buildActivity(SetBrushTimeActivity.class).create().start().resume().get();
        assertEquals(SELECTED, color(screen, 3));
        screen.findViewById(R.id.setBrushTime_btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new byte[]{35, 40, 40, 35}, brush.brushingTimes);
    }

    @Test
    public void savingWithoutADeviceSaysSo() {
        // No Fresh.connect here, so no brush is linked. Tapping option 1 still stores 90 seconds,
        // but save only shows the no-device toast and leaves the screen open.
        SetBrushTimeActivity screen = fromSettings();
        assertEquals(SELECTED, color(screen, 2));
        screen.findViewById(R.id.setBrushTime_tv_option1).performClick();
        screen.findViewById(R.id.setBrushTime_btn_save).performClick();
        assertEquals(app.getString(R.string.strings27), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(90, UserInfo.getUserInfoFromSharedPreferences(app).getBrushTime());
    }

    @Test
    public void replySumsPickOptionsAndOptionsSendTheirQuarters() {
        Toothbrush brush = Fresh.connect();
        // Each reply sums to a total: 20+25+25+20 = 90, 4×30 = 120 and 35+40+40+35 = 150. The
        // last, 60+60+60+61 = 241, is no option's total, yet it still picks option 4 and stores
        // 180.
        byte[][] replies = {{20, 25, 25, 20}, {30, 30, 30, 30}, {35, 40, 40, 35}, {60, 60, 60, 61}};
        int[] seconds = {90, 120, 150, 180};
        for (int i = 0; i < 4; i++) {
            System.arraycopy(replies[i], 0, brush.brushingTimes, 0, 4);
            // A new screen for each reply; setup() takes it to resumed, and idling then handles
            // the brush's answer.
            SetBrushTimeActivity screen = Robolectric.buildActivity(SetBrushTimeActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(SELECTED, color(screen, i + 1));
            assertEquals(seconds[i], Common.userInfo.getBrushTime());
        }
        SetBrushTimeActivity screen = Robolectric.buildActivity(SetBrushTimeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The quarters each option writes on save. For example, 90 splits as 20, 25, 25, 20 and
        // 180 as 40, 50, 50, 40, so the middle two are never smaller than the outer two.
        byte[][] sent = {{20, 25, 25, 20}, {30, 30, 30, 30}, {35, 40, 40, 35}, {40, 50, 50, 40}};
        for (int i = 0; i < 4; i++) {
            screen.findViewById(OPTIONS[i]).performClick();
            screen.findViewById(R.id.setBrushTime_btn_save).performClick();
            ShadowLooper.idleMainLooper();
            assertArrayEquals(sent[i], brush.brushingTimes);
        }
    }
}
