/*
 * Shows a small dialog-style window with cancel and confirm buttons, sized relative to the screen.
 * The views are wired in onStart rather than onCreate, with a guard so this setup runs once per
 * instance; cancel closes the window.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalribex.teethcare.R;

public class LogOutActivity extends Activity implements View.OnClickListener {

	TextView tv_cancel, tv_confirm;
	boolean isInitialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_out);
	}

	protected void onStart() {
		super.onStart();
		// onStart runs again each time the activity comes back to the foreground, and the flag
		// stops the listeners and window sizing from being set up more than once.
		if (!isInitialized) {
			getViews();
			adjustViewsLayoutParams();
			initializeVariables();
			isInitialized = !isInitialized;
		}
	}

	/**
	 * 初始化变量
	 */
	private void initializeVariables() {
	}

	/**
	 * 从新设定布局参数
	 */
	private void adjustViewsLayoutParams() {
		int screen_width = super.getWindowManager().getDefaultDisplay()
				.getWidth();
		int screen_height = super.getWindowManager().getDefaultDisplay()
				.getHeight();
		Window window = super.getWindow(); // 得到对话框
		WindowManager.LayoutParams window_layout = window.getAttributes();
		// Sizes come from the display: on a 1080x1920 screen the window becomes 1026 wide and 480
		// high, with verticalMargin set to 0.35.
		window_layout.width = (int) (screen_width * 0.95);
		window_layout.height = (int) (screen_height * 0.25);
		window_layout.verticalMargin=0.35f;
		window.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
	}

	/***
	 * 得到UI界面上相应的控件，并设置监听器
	 */
	private void getViews() {
		tv_confirm = (TextView) findViewById(R.id.logOut_tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.logOut_tv_cancel);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// the confirm button has no action here
		if (v == tv_cancel)
			finish();
	}
}
