/*
 * Shows the user's score on a nine-tier ladder whose lower bounds are 0, 100, 200, 500, 1000,
 * 2000, 5000, 10000 and 20000. onCreate inflates the layout and then calls getViews, which binds
 * every view and marks the tier rows using the score cached in the points field. It then calls
 * setLevel, which fills the header's number, label and large badge from a fresh read of
 * Common.userInfo. getViews and setLevel each hard-code the same thresholds, so a change to one
 * ladder must be copied to the other. The back image is the only view wired to the click listener,
 * and tapping it closes the screen.
 */
package com.jalribex.teethcare;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.services.Common;

public class PointsLevelActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back;
    TextView tv_points;
    TextView tv_level;
    ImageView iv_level;
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    TextView tv6;
    TextView tv7;
    TextView tv8;
    TextView tv9;
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;
    ImageView iv5;
    ImageView iv6;
    ImageView iv7;
    ImageView iv8;
    ImageView iv9;

    /**
     * Read once when the activity object is constructed, before onCreate runs, so the tier rows
     * reflect the score at that moment; a null Common.userInfo would throw during construction.
     */
    int points = Common.userInfo.getScore();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getViews, because every findViewById call resolves against
        // it.
        setContentView(R.layout.activity_points_level);
        getViews();
        // The header reads the score again here, while the rows below use the cached points field.
        setLevel(Common.userInfo.getScore());
    }

    private void getViews() {
        iv_level = (ImageView) findViewById(R.id.PointLevel_iv_level);
        tv_level = (TextView) findViewById(R.id.PointLevel_tv_levels);
        tv_points = (TextView) findViewById(R.id.PointLevel_tv_Point);
        iv_back = (ImageView) findViewById(R.id.PointLevel_iv_back);
        iv_back.setOnClickListener(this);
        tv1 = (TextView) findViewById(R.id.PointLevel_tv1);
        tv2 = (TextView) findViewById(R.id.PointLevel_tv2);
        tv3 = (TextView) findViewById(R.id.PointLevel_tv3);
        tv4 = (TextView) findViewById(R.id.PointLevel_tv4);
        tv5 = (TextView) findViewById(R.id.PointLevel_tv5);
        tv6 = (TextView) findViewById(R.id.PointLevel_tv6);
        tv7 = (TextView) findViewById(R.id.PointLevel_tv7);
        tv8 = (TextView) findViewById(R.id.PointLevel_tv8);
        tv9 = (TextView) findViewById(R.id.PointLevel_tv9);
        iv1 = (ImageView) findViewById(R.id.PointLevel_iv1);
        iv2 = (ImageView) findViewById(R.id.PointLevel_iv2);
        iv3 = (ImageView) findViewById(R.id.PointLevel_iv3);
        iv4 = (ImageView) findViewById(R.id.PointLevel_iv4);
        iv5 = (ImageView) findViewById(R.id.PointLevel_iv5);
        iv6 = (ImageView) findViewById(R.id.PointLevel_iv6);
        iv7 = (ImageView) findViewById(R.id.PointLevel_iv7);
        iv8 = (ImageView) findViewById(R.id.PointLevel_iv8);
        iv9 = (ImageView) findViewById(R.id.PointLevel_iv9);

        // Only the row for the tier that contains the score gets a text; the other rows keep their
        // layout text. For example, 750 falls in 500 to 999, so tv4 shows "750Points" with no
        // space. Any score of 20000 or more falls through to the else branch and goes to tv9.
        if (points >= 0 && points < 100) {
            tv1.setText(points + "Points");
        } else if (points >= 100 && points < 200) {
            tv2.setText(points + "Points");
        } else if (points >= 200 && points < 500) {
            tv3.setText(points + "Points");
        } else if (points >= 500 && points < 1000) {
            tv4.setText(points + "Points");
        } else if (points >= 1000 && points < 2000) {
            tv5.setText(points + "Points");
        } else if (points >= 2000 && points < 5000) {
            tv6.setText(points + "Points");
        } else if (points >= 5000 && points < 10000) {
            tv7.setText(points + "Points");
        } else if (points >= 10000 && points < 20000) {
            tv8.setText(points + "Points");
        } else {
            tv9.setText(points + "Points");
        }

        // Each badge is selected once the score reaches that tier's lower bound, so every tier up
        // to the current one lights up. For example, 750 selects iv1 to iv4 and leaves iv5 to iv9
        // unselected. iv1 has no unselected branch, so it keeps its layout image when the test
        // fails.
        if (points >= 0) {
            iv1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level1_selected_little));
        }
        if (points >= 100) {
            iv2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level2_selected_little));
        } else {
            iv2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level2_unselected_little));
        }
        if (points >= 200) {
            iv3.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level3_selected_little));
        } else {
            iv3.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level3_unselected_little));
        }
        if (points >= 500) {
            iv4.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level4_selected_little));
        } else {
            iv4.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level4_unselected_little));
        }
        if (points >= 1000) {
            iv5.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level5_selected_little));
        } else {
            iv5.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level5_unselected_little));
        }
        if (points >= 2000) {
            iv6.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level6_selected_little));
        } else {
            iv6.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level6_unselected_little));
        }
        if (points >= 5000) {
            iv7.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level7_selected_little));
        } else {
            iv7.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level7_unselected_little));
        }
        if (points >= 10000) {
            iv8.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level8_selected_little));
        } else {
            iv8.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level8_unselected_little));
        }
        if (points >= 20000) {
            iv9.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level9_selected_little));
        } else {
            iv9.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level9_unselected_little));
        }

    }

    /**
     * Walks up the ladder and stops at the first threshold the score is below. For example, 1500
     * is not below 1000 but is below 2000, so it gets "Level.5" and icon_level5. The score itself
     * is shown as a bare number.
     */
    private void setLevel(int score){
        tv_points.setText(score+"");
        if (score < 100) {
            tv_level.setText("Level.1");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level1));
        } else if (score < 200) {
            tv_level.setText("Level.2");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level2));
        } else if (score < 500) {
            tv_level.setText("Level.3");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level3));
        } else if (score < 1000) {
            tv_level.setText("Level.4");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level4));
        } else if (score < 2000) {
            tv_level.setText("Level.5");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level5));
        } else if (score < 5000) {
            tv_level.setText("Level.6");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level6));
        } else if (score < 10000) {
            tv_level.setText("Level.7");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level7));
        } else if (score < 20000) {
            tv_level.setText("Level.8");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level8));
        } else if (score >= 20000) {
            tv_level.setText("Level.9");
            iv_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_level9));
        }
    }
    @Override
    public void onClick(View v) {
        // Compared by reference, since iv_back is the only view this activity registers for
        // clicks.
        if (v == iv_back) {
            finish();
        }
    }
}
