/*
 * Checks that the buttons of FragmentTestActivity add, hide, show, detach, attach, remove and
 * replace the activity's fragments in the container R.id.test_fl. After each tap the test checks
 * the fragment's state and the container's children. The activity's fragment fields keep the same
 * instances through every transaction.
 */
package com.jalribex.teethcare.test;

import android.view.ViewGroup;

import com.jalribex.teethcare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentTestActivityTest {
    private FragmentTestActivity screen;

    /**
     * Clicks a button, then idles the main looper so a transaction committed from the click has
     * run before the asserts.
     */
    private void tap(int button) {
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachButtonAppliesItsTransactionToTheSameFragments() {
        screen = Robolectric.buildActivity(FragmentTestActivity.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.test_fl);
        TestAFragment a = screen.testAFragment;
        tap(R.id.test_btn_add);
        assertTrue(a.isAdded());
        assertSame(a.getView(), container.getChildAt(0));
        tap(R.id.test_btn_hide);
        assertTrue(a.isHidden());
        tap(R.id.test_btn_show);
        assertFalse(a.isHidden());
        // Detach keeps the fragment known to the manager but takes its view out, so the container
        // empties; attach puts the same view back.
        tap(R.id.test_btn_detach);
        assertTrue(a.isDetached());
        assertEquals(0, container.getChildCount());
        tap(R.id.test_btn_attach);
        assertFalse(a.isDetached());
        assertSame(a.getView(), container.getChildAt(0));
        tap(R.id.test_btn_remove);
        assertFalse(a.isAdded());
        assertEquals(0, container.getChildCount());
        // Adds A again, then replaces it. A leaves, B's view is the only child, and the field
        // still holds the first A.
        tap(R.id.test_btn_add);
        tap(R.id.test_btn_replace);
        assertFalse(a.isAdded());
        assertTrue(screen.testBFragment.isAdded());
        assertEquals(1, container.getChildCount());
        assertSame(screen.testBFragment.getView(), container.getChildAt(0));
        assertSame(a, screen.testAFragment);
    }
}
