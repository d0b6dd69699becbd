/*
 * Shows the connection introduction, and its next button depends on whether AppManager already
 * tracks a MainActivity: during first setup it moves on to PersonalInfoActivity, otherwise it
 * leaves the introduction.
 */
package com.jalribex.teethcare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalribex.teethcare.settingpage.PersonalInfoActivity;
import com.jalribex.teethcare.utils.AppManager;

public class ConnectIntroduceActivity extends BaseActivity {
    Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        // Registered with AppManager only during first setup; when opened from inside the app it
        // stays out of AppManager's list.
        if(AppManager.getInstance().getSpecificActivity(MainActivity.class)==null)
            AppManager.getInstance().addActivity(this);

        btn_ok = (Button) findViewById(R.id.connectIntroduce_btn_next);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppManager.getInstance().getSpecificActivity(MainActivity.class)!=null){
//                    表示已经在MainActivity中，直接返回到DashBoard页面。
                    AppManager.getInstance().killTopActivity();
                    finish();
                }

                else{
                    // First-setup path: this screen stays on the stack beneath personal info.
                    Intent intent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
}
