/*
 * Shows brush-head wear since the last head change, which is stored as epoch milliseconds in
 * Common.userInfo: the change time, the count of brushing records after it, their total minutes
 * and a wear percentage. The reset button opens a confirmation dialog; confirming stamps the
 * current time as the new change time, saves the profile and recomputes every figure.
 */
package com.jalribex.teethcare.settingpage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.DialogUtil;
import com.jalribex.teethcare.utils.Util;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 不能仅以牙刷运动的圈数来评估磨损程度，不同的刷牙手法、含氟牙膏的存在、饮食习惯、酸性食物的摄
 * 入以及牙刷摆放的方式都会影响磨损率。在此综合考虑多方因素，用刷牙的总时间以及刷牙的总次数来对牙刷
 * 磨损率进行评估
 */
public class BrushHeadActivity extends BaseActivity implements View.OnClickListener {

	ImageView iv_back;
	Button btn_reset;
	TextView tv_headChangeTime, tv_lossRate, tv_totalTime, tv_totalBrushSession;
	/**
	 * Last computed wear from 0 to 100, kept so the reset dialog can quote it.
	 */
	int lossRate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brush_head);
		getViews();
		initializeVariables();
	}

	private void getViews() {
		iv_back = (ImageView) findViewById(R.id.personalInfo_iv_back);
		iv_back.setOnClickListener(this);
		btn_reset = (Button) findViewById(R.id.brushHead_btn_reset);
		btn_reset.setOnClickListener(this);
		tv_headChangeTime = (TextView) findViewById(R.id.brushHead_tv_headChangeTime);
		tv_lossRate = (TextView) findViewById(R.id.brushHead_tv_lossRate);
		tv_totalBrushSession = (TextView) findViewById(R.id.brushHead_tv_brushSession);
		tv_totalTime = (TextView) findViewById(R.id.brushHead_tv_totalTime);
	}

	private void initializeVariables() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Common.userInfo.getChangeHead());

		String changeTime = Util.FormDateTimeString2(c);
		tv_headChangeTime.setText(changeTime);

		// 查询从上次更换牙刷头时间到现在的刷牙历史记录
		List<BrushingRecord> list = DBHelper.getDbHelper(getApplicationContext())
				.queryBrushRecordAfterTime(c);

		int totalTimes = 0;
		for (Iterator<BrushingRecord> i = list.iterator(); i.hasNext();) {
			BrushingRecord currentRecord = i.next();
			// getTotalTime is in seconds.
			totalTimes += currentRecord.getTotalTime();
		}

		tv_totalBrushSession.setText("" + list.size());

		int totalHour = totalTimes / 60 / 60;
		// Float division keeps fractional minutes for the wear formula; the label shows them
		// truncated.
		float totalMinutes = (float) totalTimes / 60;

		tv_totalTime.setText("" + (int) totalMinutes);

		// Half a point per session plus 0.2 per minute, truncated: 10 sessions totalling 1500 s
		// give 25 minutes, so 5 + 5 = 10.
		lossRate = (int) (list.size() * 0.5f + totalMinutes * 0.2f);
		// Capped at 100; with no records the rate is 0.
		if (lossRate > 100)
			lossRate = 100;
		tv_lossRate.setText("" + lossRate);
	}

	@Override
	public void onClick(View v) {

		if (iv_back == v) {
			finish();
		} else if (v == btn_reset) {

			// The string resource is a format pattern whose placeholder receives the rate with a
			// percent sign, e.g. "10%".
			String strLossRate = String.format(getResources().getString(
					R.string.strings101), lossRate + "%");
			DialogUtil.showModalDialog(BrushHeadActivity.this,
					strLossRate,
					R.string.strings84, R.string.strings102, R.string.strings99,
					new Runnable() {
						@Override
						public void run() {
							Common.userInfo.setChangeHead(Calendar
									.getInstance().getTimeInMillis());
							Common.userInfo
									.SyncToLocal(getApplicationContext());

							// 刷新界面
							Calendar c = Calendar.getInstance();
							// Rereads the change time just saved; initializeVariables below then
							// queries records again from that moment and redraws all four labels.
							c.setTimeInMillis(Common.userInfo.getChangeHead());
							String changeTime = Util.FormDateTimeString2(c);
							tv_headChangeTime.setText(changeTime);

							// 并重新计算数据
							initializeVariables();

							Toast.makeText(BrushHeadActivity.this,
									R.string.strings64, Toast.LENGTH_SHORT)
									.show();
						}
					}, null);

		}
	}
}
