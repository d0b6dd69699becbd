package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.R;

public class DfuActivity extends Activity implements View.OnClickListener {
	ImageView iv_close;
	TextView tv;
	Button btn_updateNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfu);
		iv_close = (ImageView) findViewById(R.id.dfu_iv_close);
		iv_close.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.dfu_tv);
		btn_updateNow = (Button) findViewById(R.id.dfu_btn_upgrade);
		btn_updateNow.setOnClickListener(this);

		// The version is an integer with one digit per part; 123 gives "1.2.3". Values below 100
		// give "0.x.y", for example 12 gives "0.1.2". The string is built but not shown.
		int newVersion = getIntent().getIntExtra("newVersion", 0);
		String v = "";
		if (newVersion >= 100)
			v = (newVersion / 100) + "." + (newVersion / 10 % 10) + "." + (newVersion % 10);
		else
			v = "0." + (newVersion / 10) + "." + (newVersion % 10);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_close) {
			finish();
		} else if (v == btn_updateNow) {
			// RESULT_OK tells the caller that the user chose to update now; closing the screen
			// sets no result.
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
