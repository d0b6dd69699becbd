/*
 * Shows a confirmation screen that closes when its layout is tapped; FeedbackActivity opens it for
 * a result and, on its return, clears and closes itself.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.utils.AppManager;

/**
 * 反馈提交成功界面
 */
public class FeedbackSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_success);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.feedbackSuccess_rl);
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is requested from both the app-wide activity manager and finish().
				AppManager.getInstance().killTopActivity();
				FeedbackSuccessActivity.this.finish();
			}
		});
	}
}
