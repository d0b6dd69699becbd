package com.jalribex.teethcare;

import android.content.Intent;

import com.jalribex.teethcare.settingpage.DeviceManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    @Test
    public void skipOpensDeviceManager() {
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        activity.findViewById(R.id.banner_tv_skip).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
    }
}
