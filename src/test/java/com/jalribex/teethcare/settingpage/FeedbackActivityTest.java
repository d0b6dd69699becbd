/*
 * Robolectric tests for the feedback form. A VendorServer stub is started before each test and
 * records what the form posts. The screen sends from its own network_thread, whose looper the
 * tests idle by hand, and the main looper then handles the reply. fill types the form and presses
 * send. A good form must be posted and open the success screen, each bad field must give its own
 * toast with nothing sent, and destroying the screen must end the thread.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalribex.stubs.VendorServer;
import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private Application app;

    @Before
    public void reset() throws Exception {
        app = Fresh.app();
        VendorServer.start();
    }

    /**
     * Fills name, email, topic index and text in that order, then presses send.
     */
    private static void fill(FeedbackActivity screen, String name, String email, int topic, String text) {
        ((EditText) screen.findViewById(R.id.et_advice_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_advice_email)).setText(email);
        ((Spinner) screen.findViewById(R.id.feedback_spinner)).setSelection(topic);
        ((EditText) screen.findViewById(R.id.et_advice_text)).setText(text);
        screen.findViewById(R.id.bt_advice).performClick();
    }

    @Test
    public void aGoodFormIsPostedAndTheSuccessScreenClosesBack() throws Exception {
        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_feedback).performClick();
        FeedbackActivity screen = Fresh.next(main, FeedbackActivity.class);
        // Tapping the switch must turn log collection on and store it.
        screen.findViewById(R.id.feedback_switchView).performClick();
        assertTrue(UserInfo.getUserInfoFromSharedPreferences(app).getCollectLog());

        shadowOf(screen.network_thread.getLooper()).idle(); // the thread has its handler
        // Earlier posts may already be recorded, so only the entry at index before is examined.
        int before = VendorServer.feedbackPosts().size();
        fill(screen, "Cleo", "cleo@example.org", 1, "The light is too dim");
        // The network looper sends the post, then the main looper handles the reply and starts the
        // success screen.
        shadowOf(screen.network_thread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        List<Map<String, String>> posts = VendorServer.feedbackPosts();
        assertEquals(before + 1, posts.size());
        Map<String, String> post = posts.get(before);
        assertEquals("Cleo", post.get("name"));
        assertEquals("cleo@example.org", post.get("email"));
        // The topic must be sent as the text of the chosen array entry, not as its index.
        assertEquals(app.getResources().getStringArray(R.array.feedback_topics)[1], post.get("topic"));
        assertEquals("The light is too dim", post.get("content"));

        FeedbackSuccessActivity success = Fresh.next(screen, FeedbackSuccessActivity.class);
        success.findViewById(R.id.feedbackSuccess_rl).performClick();
        // Tapping the success screen must close both it and the form.
        assertTrue(success.isFinishing() && screen.isFinishing());
    }

    @Test
    public void eachMissingOrWrongFieldGivesItsMessage() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(screen.network_thread.getLooper()).idle();
        // Each row has one bad field: empty text, empty email, empty name, topic 3, or an email
        // with no @. The last value in each row is the expected toast.
        Object[][] cases = {{"Cleo", "c@x.org", 0, "", R.string.feedback_str1},
                {"Cleo", "", 0, "text", R.string.feedback_str2},
                {"", "c@x.org", 0, "text", R.string.feedback_str13},
                {"Cleo", "c@x.org", 3, "text", R.string.feedback_str14},
                {"Cleo", "cleo.example.org", 2, "text", R.string.feedback_str3}};
        for (Object[] c : cases) {
            fill(screen, (String) c[0], (String) c[1], (Integer) c[2], (String) c[3]);
            assertEquals(app.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(screen.network_thread.getLooper()).isIdle()); // nothing sent
        }
    }

    @Test
    public void leavingTheScreenEndsItsNetworkThread() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().destroy().get();
        // Waits at most two seconds for the thread to end after the screen is destroyed.
        screen.network_thread.join(2000);
        assertFalse(screen.network_thread.isAlive());
    }
}
