/*
 * Lets the user pick one of two gender entries on a wheel and returns the choice as a code string.
 * The incoming 'gender' extra preselects the wheel, and confirm sends back the same extra, with
 * RESULT_OK, for the caller's onActivityResult.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.jalribex.teethcare.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 性别滚轴界面
 */
public class GenderActivity extends Activity implements View.OnClickListener {

	WheelView wv; // 滚轴
	TextView tv_confirm, tv_cancel;// 取消，确定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);
		getViews();
	}

	/**
	 * 得到相应的控件，设置监听器，初始化WheelView
	 */
	private void getViews() {
		tv_confirm = (TextView) findViewById(R.id.gender_tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.gender_tv_cancel);
		tv_cancel.setOnClickListener(this);
		wv = (WheelView) findViewById(R.id.gender_wv);
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.strings51));
		list.add(getResources().getString(R.string.strings52));
		wv.setWheelAdapter(new ArrayWheelAdapter(this));
		wv.setSkin(WheelView.Skin.Holo);
		wv.setWheelData(list);
		// With no extra, the wheel keeps its default position; "1" selects the first entry, and
		// any other non-null value selects the second.
		String gender = getIntent().getStringExtra("gender");
		if (gender != null) {
			if (gender.equals("1")) {
				wv.setSelection(0);
			} else {
				wv.setSelection(1);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == tv_confirm) {
			Intent return_intent = new Intent();
			// Mirrors the mapping in getViews: position 0 returns "1", any other position returns
			// "2". Cancel finishes with no result set.
			if (wv.getCurrentPosition() == 0) {
				return_intent.putExtra("gender", "1");
			} else {
				return_intent.putExtra("gender", "2");
			}
			setResult(RESULT_OK, return_intent);
			finish();
		} else if (v == tv_cancel) {
			finish();
		}
	}
}
