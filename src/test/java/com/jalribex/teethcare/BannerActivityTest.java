/*
 * Checks the two ways BannerActivity moves on to DeviceManagerActivity: the skip text, and
 * dragging left beyond the last pager page. Both read the next started intent from Robolectric's
 * activity shadow.
 */
package com.jalribex.teethcare;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jalribex.teethcare.settingpage.DeviceManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    @Test
    public void dragPastLastPageOpensDeviceManager() {
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        // The ViewPager is the banner view's first child.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner_banner)).getChildAt(0);
        // Jumping through pages 1 to 6 without animation must start nothing; only the drag past
        // the end may do so.
        for (int page = 1; page <= 6; page++) {
            pager.setCurrentItem(page, false);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        pager.beginFakeDrag();
        // Two 40 px drags to the left push beyond the last page.
        pager.fakeDragBy(-40);
        pager.fakeDragBy(-40);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
        // Nothing is queued after that, so the drag started the screen only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
