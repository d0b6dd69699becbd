/*
 * Walks the first-run screens with a connected brush, from DeviceManagerActivity to MainActivity.
 * Each step is a button click, and Fresh.next receives the current screen and the class expected
 * next. ModeIntroduceActivity picks a brushing mode from Common.userInfo's condition and habit
 * bits, sends it to the brush and shows one mark for it. The profile is read back from
 * SharedPreferences.
 */
package com.jalribex.teethcare;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.jalribex.stubs.Toothbrush;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.settingpage.DeviceManagerActivity;
import com.jalribex.teethcare.settingpage.PersonalInfoActivity;
import com.jalribex.teethcare.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private Application app;

    @Before
    public void reset() throws Exception {
        app = Fresh.app();
    }

    @Test
    public void nextGoesThroughProfileAndModeToMain() {
        Toothbrush brush = Fresh.connect();

        DeviceManagerActivity manager = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        manager.findViewById(R.id.deviceManager_btn_next).performClick();
        ConnectIntroduceActivity intro = Fresh.next(manager, ConnectIntroduceActivity.class);
        intro.findViewById(R.id.connectIntroduce_btn_next).performClick();
        PersonalInfoActivity profile = Fresh.next(intro, PersonalInfoActivity.class);
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("Ann");
        // rb_condition2 and cb_habit1 end up stored as condition 2 and manner 1.
        profile.findViewById(R.id.rb_condition2).performClick();
        profile.findViewById(R.id.cb_habit1).performClick();
        profile.findViewById(R.id.btn_save).performClick();

        ModeIntroduceActivity mode = Fresh.next(profile, ModeIntroduceActivity.class);
        // Idling runs the work the screen posted, so brush.mode and the mark are final before they
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, mode.findViewById(R.id.modeIntroduct_iv_soft).getVisibility());
        assertEquals(4, brush.mode);
        mode.findViewById(R.id.modeIntroduce_btn_next).performClick();
        MainActivity main = Fresh.next(mode, MainActivity.class);

        // Reaching MainActivity finishes every setup screen, and AppManager holds the new
        // MainActivity.
        assertTrue(manager.isFinishing() && intro.isFinishing() && profile.isFinishing() && mode.isFinishing());
        assertEquals(main, AppManager.getInstance().getSpecificActivity(MainActivity.class));
        UserInfo stored = UserInfo.getUserInfoFromSharedPreferences(app);
        assertEquals("Ann", stored.getNickName());
        assertEquals(2, stored.getCondition());
        assertEquals(1, stored.getManner());
    }

    @Test
    public void modeFollowsConditionAndHabits() {
        Toothbrush brush = Fresh.connect();
        // condition, habit bits, mode, its mark
        int[][] cases = {{0, 0, 1, R.id.modeIntroduct_iv_clean}, {0, 8, 2, R.id.modeIntroduct_iv_white},
                {0, 9, 1, R.id.modeIntroduct_iv_clean}, {1, 0, 5, R.id.modeIntroduct_iv_sensitive},
                {1, 6, 5, R.id.modeIntroduct_iv_sensitive}, {2, 0, 1, R.id.modeIntroduct_iv_clean},
                {2, 2, 4, R.id.modeIntroduct_iv_soft}, {3, 1, 2, R.id.modeIntroduct_iv_white}};
        // Each case builds a new ModeIntroduceActivity against the same brush, so brush.mode holds
        // what the latest screen sent. Bits combine: for condition 0, bit 8 alone gives mode 2,
        // but 9 (bits 8 and 1) gives mode 1. Condition 1 gives mode 5 with or without habits.
        for (int[] c : cases) {
            Common.userInfo.setCondition(c[0]);
            Common.userInfo.setManner(c[1]);
            ModeIntroduceActivity mode = Robolectric.buildActivity(ModeIntroduceActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(c[2], brush.mode);
            assertEquals(View.VISIBLE, mode.findViewById(c[3]).getVisibility());
        }
    }

    @Test
    public void modeOpenedFromTheMainScreenGoesBackToIt() {
        Fresh.connect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModeIntroduceActivity mode = Robolectric.buildActivity(ModeIntroduceActivity.class).setup().get();
        // With a MainActivity already built, next finishes only the mode screen and leaves
        // MainActivity running.
        mode.findViewById(R.id.modeIntroduce_btn_next).performClick();
        assertTrue(mode.isFinishing());
        assertFalse(main.isFinishing());
    }
}
