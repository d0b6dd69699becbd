/*
 * Base for screens: each instance drops the title bar, locks portrait orientation, slides in on
 * forward navigation and slides out on finish, and swallows touch-downs that come within 400 ms of
 * the last accepted one.
 */
package com.jalribex.teethcare;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;

public class BaseActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside subclasses' super.onCreate, so it comes before their setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    @Override
    public void finish() {
        super.finish();
        // MainActivity finishes without the pop animation.
        if(!(this instanceof MainActivity))
//            非首页按pop动画。
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }
//    防止快速点击
    private static long lastClickTime;

    /**
     * Static, so the 400 ms window is shared by every screen. Only accepted taps move
     * lastClickTime: taps at 1000, 1300 and 1450 ms give false, true, false, since 1450 is still
     * 450 ms after 1000. A zero or negative gap counts as not fast.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                // Consuming the ACTION_DOWN keeps the whole gesture from reaching any view.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
