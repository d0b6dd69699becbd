package com.jalribex.teethcare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.Common;

/**
 * Plays the default alarm sound on a loop from creation until the window detaches.
 */
public class LowBatteryDialog extends Dialog implements View.OnClickListener {

    MediaPlayer mMediaPlayer;
    Button btn_ok;

    public LowBatteryDialog(@NonNull Context context) {
        this(context, R.style.dialog_low_battery);
    }

    public LowBatteryDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_low_battery);

        btn_ok = (Button) findViewById(R.id.lowBattery_btn_ok);
        btn_ok.setOnClickListener(this);
    }

    /**
     * onCreate runs on the first show(), so the alarm starts then, not at construction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaPlayer.create returns null if the alarm URI cannot be played; the dialog then
        // shows without sound.
        mMediaPlayer = MediaPlayer.create(getContext(), getDefaultAlarm());
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
        // The global flag is set once the dialog is created, with or without sound, and is never
        // reset here.
        Common.isLowBatteryNotificationPlayed = true;
    }

    private Uri getDefaultAlarm() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        return uri;
    }

    /**
     * The player is stopped and released.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_ok){
            dismiss();
        }
    }
}
