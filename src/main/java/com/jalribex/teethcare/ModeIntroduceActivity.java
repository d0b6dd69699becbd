/*
 * Chooses a brushing mode from the user's stored teeth condition and habit bits. It shows that
 * mode's HTML-formatted description with a marker on its icon, and sends the mode number to the
 * shared device when one exists. The screen tracks itself in AppManager only when no main screen
 * is tracked. Its next button either closes it, leaving the main screen, or starts MainActivity
 * when there is none.
 */
package com.jalribex.teethcare;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;

public class ModeIntroduceActivity extends BaseActivity {
    TextView tv;

    ImageView iv_selected_clean, iv_selected_white, iv_selected_polish,
            iv_selected_soft, iv_selected_sensitive;

    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_introduce);
        // Tracked only when no MainActivity is tracked, that is, when this screen is reached
        // before the main one exists.
        if (AppManager.getInstance().getSpecificActivity(MainActivity.class) == null) {
            AppManager.getInstance().addActivity(this);
        }
        tv = (TextView) findViewById(R.id.modeIntroduce_tv);
        iv_selected_clean = (ImageView) findViewById(R.id.modeIntroduct_iv_clean);
        iv_selected_white = (ImageView) findViewById(R.id.modeIntroduct_iv_white);
        iv_selected_polish = (ImageView) findViewById(R.id.modeIntroduct_iv_polish);
        iv_selected_soft = (ImageView) findViewById(R.id.modeIntroduct_iv_soft);
        iv_selected_sensitive = (ImageView) findViewById(R.id.modeIntroduct_iv_sensitive);
        btn_next = (Button) findViewById(R.id.modeIntroduce_btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().getSpecificActivity(MainActivity.class) != null) {
                    // Opened from the main screen this one is not tracked, so the top tracked
                    // activity is another screen, such as the main one, and stays open.
                    if (AppManager.getInstance().getSpecificActivity(ModeIntroduceActivity.class) == ModeIntroduceActivity.this)
                        AppManager.getInstance().killTopActivity();
                    ModeIntroduceActivity.this.finish();
                } else {
                    // No main screen is tracked yet, so this screen opens it.
                    // MainActivity.onCreate() then clears the tracked stack.
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(intent);
                }

            }
        });
        // The mode is sent as the gear only when a device object exists. Otherwise it is only
        // shown on screen.
        int mode = initializeVariables();
        if (MainActivity.mDevice != null)
            MainActivity.mDevice.setGear((byte) mode);
    }

    /**
     * The condition picks the branch and the habit bits 1, 2, 4 and 8 refine it. Condition 0 with
     * habit 8 gives mode 2 (white); habit 9 has bit 1 set and gives mode 1 (clean). Condition 1
     * always gives mode 5, condition 2 with any of the bits gives mode 4, and 3 or any other value
     * gives mode 2.
     */
    private int initializeVariables() {
        int mode = 0;
        int resId = 0;
        int teethCondition = Common.userInfo.getCondition();
        int myHabit = Common.userInfo.getManner();
        // myHabit is a bit set; mode is the gear sent to the device
        switch (teethCondition) {
            case 0:
                if (((myHabit & 1) == 0)
                        && ((myHabit & 2) == 0)
                        && ((myHabit & 4) == 0)) {
                    if ((myHabit & 8) != 0) {
                        mode = 2;
                        resId = R.string.mode_introduce_white;
                        iv_selected_white.setVisibility(View.VISIBLE);

                    } else {
                        mode = 1;
                        resId = R.string.mode_introduce_clean;
                        iv_selected_clean.setVisibility(View.VISIBLE);
                    }
                } else {
                    mode = 1;
                    resId = R.string.mode_introduce_clean;
                    iv_selected_clean.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (((myHabit & 1) == 0)
                        && ((myHabit & 2) == 0)
                        && ((myHabit & 4) == 0)
                        && ((myHabit & 8) == 0)) {
                    resId = R.string.mode_introduce_sensitive;
                    mode = 5;
                    iv_selected_sensitive.setVisibility(View.VISIBLE);
                } else {
                    resId = R.string.mode_introduce_sensitive;
                    mode = 5;
                    iv_selected_sensitive.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (((myHabit & 1) == 0)
                        && ((myHabit & 2) == 0)
                        && ((myHabit & 4) == 0)
                        && ((myHabit & 8) == 0)) {
                    // resId stays 0, so the clean mode below is used
                } else {
                    resId = R.string.mode_introduce_soft;
                    mode = 4;
                    iv_selected_soft.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                resId = R.string.mode_introduce_white;
                mode = 2;
                iv_selected_white.setVisibility(View.VISIBLE);
                break;
            default:
                resId = R.string.mode_introduce_white;
                mode = 2;
                iv_selected_white.setVisibility(View.VISIBLE);
                break;
        }

        // Reached with resId still 0 only for condition 2 with none of the four habit bits set,
        // which yields mode 1.
        if (resId == 0) {
            resId = R.string.mode_introduce_clean;
            mode = 1;
            iv_selected_clean.setVisibility(View.VISIBLE);
        }

        // The string resource holds HTML markup, which Html.fromHtml renders as styled text.
        String promptText = getResources().getString(resId);

        tv.setText(Html.fromHtml(promptText));
        return mode;
    }

}
