/*
 * Loads the profile from Common.userInfo into the form, lets the user pick portrait and gender in
 * sub-activities, and on save writes the form back and stores it with SyncToLocal. Whether
 * AppManager tracks MainActivity decides the flow: when it does not, the page registers itself and
 * saving moves on to ModeIntroduceActivity. Condition is kept as the index of the checked radio
 * button and habits as a bitmask built from four check boxes.
 */
package com.jalribex.teethcare.settingpage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.ModeIntroduceActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;
import com.jalribex.teethcare.utils.MyCircleHeadView;

/**
 * The profile: nickname, portrait, gender, teeth condition (0-3) and habits (bits 1, 2, 4, 8).
 * During setup it goes on to ModeIntroduceActivity; opened from Settings it finishes on save.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_PORTRAIT = 1;
    private static final int REQUEST_GENDER = 2;

    ImageView iv_back, iv_portrait;
    View rl_portrait, rl_gender;
    EditText et_nickname;
    TextView tv_gender;
    RadioGroup rg_condition;
    CheckBox[] cb_habits;
    Button btn_save;
    String headUrl;
    int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Registered with AppManager only during setup, when MainActivity is not tracked there.
        if (AppManager.getInstance().getSpecificActivity(MainActivity.class) == null)
            AppManager.getInstance().addActivity(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
        rl_portrait = findViewById(R.id.rl_portrait);
        rl_gender = findViewById(R.id.rl_gender);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        rg_condition = (RadioGroup) findViewById(R.id.rg_condition);
        // Array index i stands for bit 1 << i in manner, so the order here must match the bit
        // values.
        cb_habits = new CheckBox[]{(CheckBox) findViewById(R.id.cb_habit1), (CheckBox) findViewById(R.id.cb_habit2),
                (CheckBox) findViewById(R.id.cb_habit4), (CheckBox) findViewById(R.id.cb_habit8)};
        btn_save = (Button) findViewById(R.id.btn_save);
        iv_back.setOnClickListener(this);
        rl_portrait.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        et_nickname.setText(Common.userInfo.getNickName());
        headUrl = Common.userInfo.getHeadUrl();
        showPortrait();
        gender = Common.userInfo.getGender();
        showGender();
        // The stored condition is used as a child index, so it must lie within the group's child
        // count; 2 checks the third button.
        rg_condition.check(rg_condition.getChildAt(Common.userInfo.getCondition()).getId());
        for (int i = 0; i < cb_habits.length; i++)
            cb_habits[i].setChecked((Common.userInfo.getManner() & (1 << i)) != 0);
    }

    private void showPortrait() {
        // headUrl is used as a file path; with no path the image from the layout stays.
        if (!TextUtils.isEmpty(headUrl))
            iv_portrait.setImageDrawable(new MyCircleHeadView(BitmapFactory.decodeFile(headUrl)));
    }

    private void showGender() {
        // Gender 1 shows strings51; any other value, including 0, shows strings52.
        tv_gender.setText(gender == 1 ? R.string.strings51 : R.string.strings52);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        } else if (v == rl_portrait) {
            startActivityForResult(new Intent(this, PortraitSelectActivity.class), REQUEST_PORTRAIT);
        } else if (v == rl_gender) {
            Intent intent = new Intent(this, GenderActivity.class);
            // Sent as a string, the same form the result is read back in.
            intent.putExtra("gender", String.valueOf(gender));
            startActivityForResult(intent, REQUEST_GENDER);
        } else if (v == btn_save) {
            save();
        }
    }

    private void save() {
        // An empty nickname field keeps the previous nickname rather than clearing it.
        if (!TextUtils.isEmpty(et_nickname.getText()))
            Common.userInfo.setNickName(et_nickname.getText().toString());
        Common.userInfo.setHeadUrl(headUrl);
        Common.userInfo.setGender(gender);
        // Stores the checked button's position in the group, the reverse of the mapping in
        // onCreate; with none checked, findViewById(-1) gives null and indexOfChild returns -1.
        Common.userInfo.setCondition(rg_condition.indexOfChild(findViewById(rg_condition.getCheckedRadioButtonId())));
        int manner = 0;
        for (int i = 0; i < cb_habits.length; i++)
            if (cb_habits[i].isChecked())
                manner |= 1 << i;
        Common.userInfo.setManner(manner);
        // The whole profile is persisted before the page moves on or closes.
        Common.userInfo.SyncToLocal(getApplicationContext());
        // During setup the next step is the mode; from Settings the profile just closes.
        if (AppManager.getInstance().getSpecificActivity(MainActivity.class) == null)
            startActivity(new Intent(getApplicationContext(), ModeIntroduceActivity.class));
        else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the current portrait and gender untouched.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_PORTRAIT && data.getData() != null) {
            // Only the Uri's path is kept, and showPortrait decodes it as a file path.
            headUrl = data.getData().getPath();
            showPortrait();
        } else if (requestCode == REQUEST_GENDER) {
            // Any reply other than "1", including a missing extra, becomes 2.
            gender = "1".equals(data.getStringExtra("gender")) ? 1 : 2;
            showGender();
        }
    }
}
