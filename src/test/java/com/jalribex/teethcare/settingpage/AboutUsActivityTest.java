/*
 * Robolectric tests for the About Us part of the settings page. Each test opens the settings
 * screen through Fresh, taps a row and checks the screen that Fresh.next returns. The first test
 * walks all five About Us rows and then the sign-out dialog. The second runs under the Russian
 * resource qualifier, where tapping About Us goes straight to the detail screen for the first
 * text.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Application;
import android.text.Html;
import android.widget.TextView;

import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private Application app;

    @Before
    public void reset() throws Exception {
        app = Fresh.app();
    }

    /**
     * Checks the title TextView against the raw string and the content TextView against the same
     * string passed through Html.fromHtml, so markup in the content resource must be rendered as
     * text, not shown as tags.
     */
    private void assertShows(AboutUsDetailActivity detail, int title, int content) {
        assertEquals(app.getString(title),
                ((TextView) detail.findViewById(R.id.aboutUsDetail_title)).getText().toString());
        assertEquals(Html.fromHtml(app.getString(content)).toString(),
                ((TextView) detail.findViewById(R.id.aboutUsDetail_content)).getText().toString());
    }

    @Test
    public void rowsOpenTheirTextsAndSignOutCancelCloses() {
        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_aboutUs).performClick();
        AboutUsActivity about = Fresh.next(main, AboutUsActivity.class);
        // Only the end of the version text is checked, so any label placed before 1.0.0 still
        // passes.
        assertTrue(((TextView) about.findViewById(R.id.aboutUs_tv_version)).getText().toString().endsWith("1.0.0"));
        // The three arrays are parallel: row i must open a detail screen with titles[i] and
        // texts[i], e.g. aboutUs_rl3 with label_brush_head_care and about3_content.
        int[] rows = {R.id.aboutUs_rl1, R.id.aboutUs_rl2, R.id.aboutUs_rl3, R.id.aboutUs_rl4, R.id.aboutUs_rl5};
        int[] titles = {R.string.about1_title, R.string.label_how_to_use, R.string.label_brush_head_care,
                R.string.label_privacy, R.string.label_help};
        int[] texts = {R.string.about1_content, R.string.about2_content, R.string.about3_content,
                R.string.about4_content, R.string.about5_content};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            assertShows(Fresh.next(about, AboutUsDetailActivity.class), titles[i], texts[i]);
        }

        main.findViewById(R.id.settingPage_tv_signOut).performClick();
        LogOutActivity logOut = Fresh.next(main, LogOutActivity.class);
        // Confirm is tapped first and must leave the dialog open; only cancel may finish it.
        logOut.findViewById(R.id.logOut_tv_confirm).performClick();
        assertFalse(logOut.isFinishing());
        logOut.findViewById(R.id.logOut_tv_cancel).performClick();
        assertTrue(logOut.isFinishing());
    }

    @Test
    @Config(qualifiers = "ru")
    public void inRussianAboutOpensTheFirstTextDirectly() {
        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_aboutUs).performClick();
        AboutUsDetailActivity detail = Fresh.next(main, AboutUsDetailActivity.class);
        assertShows(detail, R.string.about1_title, R.string.about1_content);
        // getIntExtra falls back to 0, so a missing "index" extra fails here rather than passing
        // as the first row.
        assertEquals(1, detail.getIntent().getIntExtra("index", 0));
    }
}
