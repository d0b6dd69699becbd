/*
 * Edits one of four reminder clocks kept on Common.userInfo, chosen by the intent extra "id",
 * which is 1 when absent. getViews reads that clock's weekday bitmask, unpacks it into checked
 * positions for the WeekendAdapter list, and loads the stored time into a 24-hour TimePicker. On
 * save, onClick writes the picker's time and the repacked bitmask back to the same clock slot. It
 * then stays open with a toast when no day is checked, or closes otherwise. The id must be read
 * before getViews runs, because every branch there depends on it.
 */
package com.jalribex.teethcare.settingpage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.adapter.WeekendAdapter;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.ToastUtil;
import com.jalribex.teethcare.utils.Util;

import java.util.ArrayList;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener{

  
	ImageView iv_back;
	int notificationId;
	TextView tv_save;
	TimePicker tp;
	String time;
	ListView lv;
	WeekendAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);	
		notificationId = this.getIntent().getIntExtra("id", 1);
		getViews();
	}

	
	private void getViews() {	
		iv_back = (ImageView) findViewById(R.id.personalInfo_iv_back);
		iv_back.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.notificationSetting_tv_save);
		tv_save.setOnClickListener(this);
		tp = (TimePicker) findViewById(R.id.notificationSetting_timepicker);
		tp.setIs24HourView(true);
	    lv = (ListView) findViewById(R.id.notificationSetting_lv);
	    ArrayList<Integer> positons = new ArrayList<Integer>();
		// Only ids 1 to 4 load a clock; each one reads its own day-mask and time pair.
		if (notificationId == 1) {
			positons = setDaysOfWeek(Common.userInfo.getClockDayOfWeek1());
			time = Common.userInfo.getClockTime1();
		}else if (notificationId == 2) {
			positons = setDaysOfWeek(Common.userInfo.getClockDayOfWeek2());
			time = Common.userInfo.getClockTime2();
		}else if (notificationId == 3) {
			positons = setDaysOfWeek(Common.userInfo.getClockDayOfWeek3());
			time = Common.userInfo.getClockTime3();
		}else if (notificationId == 4) {
			positons = setDaysOfWeek(Common.userInfo.getClockDayOfWeek4());
			time = Common.userInfo.getClockTime4();
		}
		adapter = new WeekendAdapter(getApplicationContext(),
				positons);
		lv.setAdapter(adapter);	
		// The stored time is parsed by fixed positions: the first two characters are the hour and
		// everything after the third is the minute, so "07:30" gives 7 and 30.
		int hours = Integer.parseInt(time.substring(0, 2));
		int minutes = Integer.parseInt(time.substring(3));
		tp.setCurrentHour(hours);
		tp.setCurrentMinute(minutes);	
	}

	// Builds a bitmask from the checked weekdays (bit n = day n)
	private int getDaysOfWeek() {
		// Adds 1<<i for each checked position, so checked items 0 and 2 give 1 + 4 = 5.
		int weeks=0;
		ArrayList<Integer> list = adapter.getCheckItem();
		for (int i : list) {
			weeks = weeks + (1<<i);
		}	
		// The sync runs before returning. In onClick, the call passed to a setter therefore syncs
		// before the new mask is stored, and the call in the following condition syncs again after
		// it is stored.
		Common.userInfo.SyncToLocal(getApplicationContext());
		return weeks;
	}
	/**
	 * Reverses getDaysOfWeek for bits 0 to 6, in ascending order: mask 5 gives [0, 2], and any
	 * higher bits are ignored.
	 */
	private ArrayList<Integer> setDaysOfWeek(int daysOfWeek){
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		if ((daysOfWeek&(1<<0))!=0) {
			arrayList.add(0);
		}
		if ((daysOfWeek&(1<<1))!=0) {
			arrayList.add(1);
		}
		if ((daysOfWeek&(1<<2))!=0) {
			arrayList.add(2);
		}
		if ((daysOfWeek&(1<<3))!=0) {
			arrayList.add(3);
		}
		if ((daysOfWeek&(1<<4))!=0) {
			arrayList.add(4);
		}
		if ((daysOfWeek&(1<<5))!=0) {
			arrayList.add(5);
		}
		if ((daysOfWeek&(1<<6))!=0) {
			arrayList.add(6);
		}
		
		return arrayList;
		
		
	}
	@Override
	public void onClick(View v) {
		if (iv_back == v) {
			finish();
		}else if (v == tv_save) {
			// Each branch stores the time before the day mask. A mask of 0 is still stored, but
			// the screen stays open with a toast instead of finishing.
			if (notificationId == 1) {
				Common.userInfo.setClockTime1(Util.concateZero(tp.getCurrentHour())+":"+Util.concateZero(tp.getCurrentMinute()));
				Common.userInfo.setClockDayOfWeek1(getDaysOfWeek());
				if (getDaysOfWeek()==0) {
					ToastUtil.showShortToast(this, R.string.strings70);
				}else {
					finish();
				}
			}else if (notificationId == 2) {
				Common.userInfo.setClockTime2(Util.concateZero(tp.getCurrentHour())+":"+Util.concateZero(tp.getCurrentMinute()));
				Common.userInfo.setClockDayOfWeek2(getDaysOfWeek());
				if (getDaysOfWeek()==0) {
					ToastUtil.showShortToast(this, R.string.strings70);
				}else {
					finish();
				}
			}else if (notificationId == 3) {
				Common.userInfo.setClockTime3(Util.concateZero(tp.getCurrentHour())+":"+Util.concateZero(tp.getCurrentMinute()));
				Common.userInfo.setClockDayOfWeek3(getDaysOfWeek());
				if (getDaysOfWeek()==0) {
					ToastUtil.showShortToast(this, R.string.strings70);
				}else {
					finish();
				}
			}else if (notificationId == 4) {
				Common.userInfo.setClockTime4(Util.concateZero(tp.getCurrentHour())+":"+Util.concateZero(tp.getCurrentMinute()));
				Common.userInfo.setClockDayOfWeek4(getDaysOfWeek());
				if (getDaysOfWeek()==0) {
					ToastUtil.showShortToast(this, R.string.strings70);
				}else {
					finish();
				}
			}
			}
	}

}
