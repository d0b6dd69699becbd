/*
 * Shows the About screen: five rows that each open AboutUsDetailActivity with an "index" extra
 * selecting its page, a back icon that closes the screen, and a version label built from
 * Common.appVersion, which MyApplication sets at startup.
 */
package com.jalribex.teethcare.settingpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.Common;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows rl1 to rl5 map to detail pages 1 to 5 in onClick.
	 */
	RelativeLayout rl1, rl2, rl3, rl4, rl5;
	ImageView iv_back;
	TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		getViews();
	}

	private void getViews() {
		rl1 = (RelativeLayout) findViewById(R.id.aboutUs_rl1);
		rl1.setOnClickListener(this);
		rl2 = (RelativeLayout) findViewById(R.id.aboutUs_rl2);
		rl2.setOnClickListener(this);
		rl3 = (RelativeLayout) findViewById(R.id.aboutUs_rl3);
		rl3.setOnClickListener(this);
		rl4 = (RelativeLayout) findViewById(R.id.aboutUs_rl4);
		rl4.setOnClickListener(this);
		rl5 = (RelativeLayout) findViewById(R.id.aboutUs_rl5);
		rl5.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.aboutUs_iv_back);
		iv_back.setOnClickListener(this);

		tv_version = (TextView) findViewById(R.id.aboutUs_tv_version);
		// Appends rather than replaces, so the layout's own text serves as the prefix before the
		// version name.
		tv_version.setText(tv_version.getText()
				+ Common.appVersion);
	}

	@Override
	public void onClick(View v) {

		// The activity is the single listener for all six views registered in getViews, so each
		// click is matched by reference.
		if (v == iv_back) {
			finish();
		} else if (v == rl1) {
			Intent intent = new Intent(getApplicationContext(),
					AboutUsDetailActivity.class);
			// Row n sends index n; the detail screen treats a missing extra as 1 and leaves its
			// views unchanged for values outside 1 to 5.
			intent.putExtra("index", 1);
			startActivity(intent);
		} else if (v == rl2) {
			Intent intent = new Intent(getApplicationContext(),
					AboutUsDetailActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
		} else if (v == rl3) {
			Intent intent = new Intent(getApplicationContext(),
					AboutUsDetailActivity.class);
			intent.putExtra("index", 3);
			startActivity(intent);
		} else if (v == rl4) {
			Intent intent = new Intent(getApplicationContext(),
					AboutUsDetailActivity.class);
			intent.putExtra("index", 4);
			startActivity(intent);
		} else if (v == rl5) {
			Intent intent = new Intent(getApplicationContext(),
					AboutUsDetailActivity.class);
			intent.putExtra("index", 5);
			startActivity(intent);
		}
	}

}
