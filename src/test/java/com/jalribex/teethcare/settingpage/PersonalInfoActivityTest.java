/*
 * Robolectric tests for the profile screen and its picture flow. The profile screen starts the
 * gender and portrait pickers for a result. The tests build each picker from the started intent
 * with open, act on it, and hand its result code and intent back with receiveResult, as the system
 * would. The portrait picker takes a gallery or camera picture, starts a crop for it and answers
 * with the cropped file, while crop plays the part of the crop app. The saved profile is then read
 * back from UserInfo and from the dashboard and settings pages.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.UserInfo;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
    @Before
    public void reset() throws Exception {
        Fresh.app();
    }

    /**
     * Checks that the started intent targets cls, then builds that activity from the same intent
     * so its extras reach the screen.
     */
    private static <T extends Activity> T open(ShadowActivity.IntentForResult started, Class<T> cls) {
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    // The crop screen writes its picture to the output it was given and answers RESULT_OK.
    private static Intent crop(Activity portrait) throws Exception {
        // The crop request must carry an output Uri; a 300 x 300 PNG is written to its path so
        // later screens have a real image to load.
        ShadowActivity.IntentForResult crop = shadowOf(portrait).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(portrait).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Returns the crop request so callers can check its input and output Uris.
        return crop.intent;
    }

    @Test
    public void profileFromSettingsIsSavedAndShown() throws Exception {
        MainActivity main = Fresh.settings();
        main.findViewById(R.id.settingPage_rl_personalInformation).performClick();
        PersonalInfoActivity profile = Fresh.next(main, PersonalInfoActivity.class);

        ((EditText) profile.findViewById(R.id.et_nickname)).setText("Bea");
        profile.findViewById(R.id.rl_gender).performClick();
        ShadowActivity.IntentForResult genderStart = shadowOf(profile).getNextStartedActivityForResult();
        // The current gender must reach the picker as the string "1".
        assertEquals("1", genderStart.intent.getStringExtra("gender"));
        GenderActivity gender = open(genderStart, GenderActivity.class);
        WheelView<?> wheel = gender.findViewById(R.id.gender_wv);
        // Choosing wheel item 1 must be saved as gender 2 and shown as strings52.
        wheel.performItemClick(null, 1, 1);
        gender.findViewById(R.id.gender_tv_confirm).performClick();
        assertTrue(gender.isFinishing());
        shadowOf(profile).receiveResult(genderStart.intent, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
        assertEquals(profile.getString(R.string.strings52), ((TextView) profile.findViewById(R.id.tv_gender)).getText().toString());

        profile.findViewById(R.id.rl_portrait).performClick();
        ShadowActivity.IntentForResult portraitStart = shadowOf(profile).getNextStartedActivityForResult();
        PortraitSelectActivity portrait = open(portraitStart, PortraitSelectActivity.class);
        portrait.findViewById(R.id.portraitSelect_tv_option2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(portrait).getNextStartedActivityForResult();
        // The gallery option must ask with request code 5002; the gallery answers with a content
        // Uri, which the picker then sends to crop.
        assertEquals(5002, gallery.requestCode);
        shadowOf(portrait).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(portrait);
        // After a good crop the picker must close itself, and its result is then forwarded to the
        // profile.
        assertTrue(portrait.isFinishing());
        shadowOf(profile).receiveResult(portraitStart.intent, shadowOf(portrait).getResultCode(), shadowOf(portrait).getResultIntent());

        // Condition is a single choice stored as its number, 3; habits are flags, so ticking boxes
        // 4 and 8 stores 4 | 8 = 12.
        profile.findViewById(R.id.rb_condition3).performClick();
        profile.findViewById(R.id.cb_habit4).performClick();
        profile.findViewById(R.id.cb_habit8).performClick();
        profile.findViewById(R.id.btn_save).performClick();
        assertTrue(profile.isFinishing());

        UserInfo stored = UserInfo.getUserInfoFromSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Bea", stored.getNickName());
        assertEquals(2, stored.getGender());
        assertEquals(3, stored.getCondition());
        assertEquals(4 | 8, stored.getManner());
        // The stored portrait must be the path of the cropped file the picker returned.
        assertEquals(shadowOf(portrait).getResultIntent().getData().getPath(), stored.getHeadUrl());

        main.findViewById(R.id.main_tv_dashBoard).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bea", ((TextView) main.findViewById(R.id.dash_tv_name)).getText().toString());
        // The dashboard and settings pages must load the new picture, whose width is the 300
        // pixels written by crop.
        assertEquals(300, ((ImageView) main.findViewById(R.id.dash_iv_portrait)).getDrawable().getIntrinsicWidth());
        main.findViewById(R.id.main_tv_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bea", ((TextView) main.findViewById(R.id.settingPage_tv_name)).getText().toString());
        assertEquals(300, ((ImageView) main.findViewById(R.id.settingPage_iv_portrait)).getDrawable().getIntrinsicWidth());
    }

    // Android hands a target-28 app's file:// camera output to the media scanner for a content Uri.
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with a Bundle holding a fixed content Uri under "out"; the other
         * members do nothing and return null, 0 or true.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aCameraPhotoIsCroppedToo() throws Exception {
        // Registers MediaScanner under MediaStore.AUTHORITY before the camera flow starts.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ActivityController<PortraitSelectActivity> screen = Robolectric.buildActivity(PortraitSelectActivity.class).setup();
        screen.get().findViewById(R.id.portraitSelect_tv_option1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera option must ask with request code 5001 and keep the Uri it handed to the
        // camera in capture_uri.
        assertEquals(5001, camera.requestCode);
        Uri shot = screen.get().capture_uri;
        Thread.sleep(2);                                   // the names are seeded by the clock
        PortraitSelectActivity portrait = screen.recreate().get();   // turned while the camera is open
        shadowOf(portrait).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = crop(portrait);
        // The Uri chosen before the screen was recreated must survive the recreation and be the
        // one sent to crop, a file under temp_camera.
        assertEquals(shot, crop.getData());
        assertTrue(crop.getData().getPath().contains("/temp_camera"));
        assertEquals(Activity.RESULT_OK, shadowOf(portrait).getResultCode());
        // The picker must answer RESULT_OK with the crop's output Uri as its data.
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(portrait).getResultIntent().getData());
    }
}
