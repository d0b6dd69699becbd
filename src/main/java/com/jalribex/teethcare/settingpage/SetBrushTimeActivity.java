/*
 * Lets the user pick a brushing time of 90, 120, 150 or 180 seconds, shown as options 1 to 4, and
 * sends it to the connected device on save. On create it registers a receiver for device data,
 * asks the device for its current time, and highlights the option that matches the locally stored
 * time. selectOption is the one place that restyles the options and stores the matching seconds in
 * Common.userInfo. Every pick, whether from the stored value, a click or a device reply, is
 * therefore saved locally at once, even if save is never pressed. The save button only pushes
 * selectedOption to the device.
 */
package com.jalribex.teethcare.settingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.MainActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.ToastUtil;

public class SetBrushTimeActivity extends BaseActivity implements View.OnClickListener {
	ImageView iv_close;
	Button btn_save;
	TextView tv_option1,tv_option2,tv_option3,tv_option4; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_brush_time);
		getViews();
        IntentFilter filter = new IntentFilter();  
        filter.addAction("com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE");  
        // The receiver field is set when the object is constructed, so it exists here. It stays
        // registered until onDestroy, so replies that arrive while this screen exists update it.
        this.registerReceiver(receiver, filter);
        if (MainActivity.mDevice!=null) {
			MainActivity.mDevice.getBrushingTime();
		}
        // A stored time other than the four values highlights nothing and leaves selectedOption at
        // 0.
        int brushTime = Common.userInfo.getBrushTime();
        if (brushTime==90) {
			selectOption(1);
		}else if (brushTime==120) {
			selectOption(2);
		}
		else if (brushTime==150) {
			selectOption(3);
		}
		else if (brushTime==180) {
			selectOption(4);
		}
	}
	/**
	 * 0 until an option is selected: from the stored time, a click or a device reply. On save, 0
	 * falls through to the 90-second branch even if the locally stored time is different.
	 */
	int selectedOption = 0;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}
	
	
	private void getViews() {
		btn_save = (Button) findViewById(R.id.setBrushTime_btn_save);
		btn_save.setOnClickListener(this);
		iv_close = (ImageView) findViewById(R.id.setBrushTime_iv_close);
		iv_close.setOnClickListener(this);
		tv_option1 = (TextView) findViewById(R.id.setBrushTime_tv_option1);
		tv_option1.setOnClickListener(this);
		tv_option2 = (TextView) findViewById(R.id.setBrushTime_tv_option2);
		tv_option2.setOnClickListener(this);
		tv_option3 = (TextView) findViewById(R.id.setBrushTime_tv_option3);
		tv_option3.setOnClickListener(this);
		tv_option4 = (TextView) findViewById(R.id.setBrushTime_tv_option4);
		tv_option4.setOnClickListener(this);
	}
	/**
	 * Shows all four options as unselected, with 16.8 sp text, a partly transparent colour (alpha
	 * 0x50) and one shared drawable. setBounds is needed because setCompoundDrawables draws the
	 * drawable at its bounds, which start empty.
	 */
	private void cancelAllOption(){
		Drawable drawable = getResources().getDrawable(R.mipmap.icon_brushtime_unselected);
		drawable.setBounds( 0 , 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tv_option1.setCompoundDrawables(drawable, null, null, null);
		tv_option1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.8f);
		tv_option1.setTextColor(0x505680B8);
		tv_option2.setCompoundDrawables(drawable, null, null, null);
		tv_option2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.8f);
		tv_option2.setTextColor(0x505680B8);
		tv_option3.setCompoundDrawables(drawable, null, null, null);
		tv_option3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.8f);
		tv_option3.setTextColor(0x505680B8);
		tv_option4.setCompoundDrawables(drawable, null, null, null);
		tv_option4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.8f);
		tv_option4.setTextColor(0x505680B8);
		
		
	}
	/**
	 * Any option other than 2, 3 or 4, including 0, falls to the last branch and highlights option
	 * 1 with 90 seconds. The choice is synced to local storage on every call.
	 */
	private void selectOption(int option){
		cancelAllOption();
		selectedOption = option;
		if (option==4) {
			Drawable drawabled = getResources().getDrawable(R.mipmap.icon_brushtime_selected);
			drawabled.setBounds( 0 , 0, drawabled.getIntrinsicWidth(), drawabled.getIntrinsicHeight());
			tv_option4.setCompoundDrawables(drawabled, null, null, null);
			tv_option4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
			tv_option4.setTextColor(0xffaacf95);
			Common.userInfo.setBrushTime(180);
		}else if (option==2) {
			Drawable drawabled = getResources().getDrawable(R.mipmap.icon_brushtime_selected);
			drawabled.setBounds( 0 , 0, drawabled.getIntrinsicWidth(), drawabled.getIntrinsicHeight());
			tv_option2.setCompoundDrawables(drawabled, null, null, null);
			tv_option2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
			tv_option2.setTextColor(0xffaacf95);
			Common.userInfo.setBrushTime(120);
		}
		else if (option==3) {
			Drawable drawabled = getResources().getDrawable(R.mipmap.icon_brushtime_selected);
			drawabled.setBounds( 0 , 0, drawabled.getIntrinsicWidth(), drawabled.getIntrinsicHeight());
			tv_option3.setCompoundDrawables(drawabled, null, null, null);
			tv_option3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
			tv_option3.setTextColor(0xffaacf95);
			Common.userInfo.setBrushTime(150);
		}
		else {
			Drawable drawabled = getResources().getDrawable(R.mipmap.icon_brushtime_selected);
			drawabled.setBounds( 0 , 0, drawabled.getIntrinsicWidth(), drawabled.getIntrinsicHeight());
			tv_option1.setCompoundDrawables(drawabled, null, null, null);
			tv_option1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
			tv_option1.setTextColor(0xffaacf95);
			Common.userInfo.setBrushTime(90);
		}
		Common.userInfo.SyncToLocal(getApplicationContext());
	}
	@Override
	public void onClick(View v) {
		if (iv_close == v) {
			finish();
		}else if (btn_save == v) {
			// Without a device nothing is sent and the screen stays open, though the locally
			// stored time already matches the current selection.
			if (MainActivity.mDevice==null) {
				ToastUtil.showLongToast(this, R.string.strings27);
			}else {
				// selectedOption 1 and the unset value 0 both send 90 seconds.
				if (selectedOption==4) {
					MainActivity.mDevice.setBrushingTime(180);
				}else if (selectedOption==3) {
					MainActivity.mDevice.setBrushingTime(150);
				}
				else if (selectedOption==2) {
					MainActivity.mDevice.setBrushingTime(120);
				}else {
					MainActivity.mDevice.setBrushingTime(90);
				}
				ToastUtil.showShortToast(this, R.string.strings71);
				finish();
			}

		}else if (tv_option1 == v) {
			selectOption(1);
			selectedOption = 1;
		}else if (tv_option2 == v) {
			selectOption(2);
			selectedOption = 2;
		}else if (tv_option3 == v) {
			selectOption(3);
			selectedOption = 3;
		}else if (tv_option4 == v) {
			selectOption(4);
			selectedOption =4;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			byte[] value = intent.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");
			// A reply is recognised by a first byte of 7 and must have at least five bytes. The
			// seconds are the sum of bytes 1 to 4 taken as signed Java bytes, so [7, 90, 0, 0, 0]
			// gives 90 and [7, 127, 53, 0, 0] gives 180.
			if (value != null && value.length >= 5 && value[0] == 7) { // brushing time reply from the device

				int result = value[1] + value[2] + value[3] + value[4];
				if (result == 90) {
					// selectedOption is set here at once. selectOption, run through runOnUiThread,
					// then restyles the views, stores the time and sets the same value again.
					selectedOption = 1;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							selectOption(1);
							
						}
					});

				}else if (result == 120) {
					selectedOption = 2;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							selectOption(2);
							
						}
					});
				}else if (result == 150) {
					selectedOption = 3;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							selectOption(3);
							
						}
					});
				}else {
					selectedOption = 4;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							selectOption(4);
							
						}
					});
				}
			}
			
		}
	};

}
