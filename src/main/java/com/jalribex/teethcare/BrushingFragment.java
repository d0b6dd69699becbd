/*
 * Drives a guided brushing session with a Bluetooth LE brush: it listens for broadcasts from the
 * BLE service, turns the brush's progress reports into a 16-area walkthrough on screen, and stores
 * finished sessions. A play tap asks the brush for its status, and the status reply (0x21) either
 * starts a five-second countdown or starts brushing at once. Each progress report (0x28) then goes
 * through brushProgress, which moves to the next area after 50 correct reports or when that area's
 * 20-second timeout fires. One Handler carries the elapsed timer, the countdown and the area
 * timeout, so clearing it stops all three together. Completed areas are kept as bits in six bytes,
 * and records imported from the brush's history (0x15) use the same bit layout. finishBrushing
 * either pauses with a resume/end dialog or scores and saves the session, after which reset()
 * returns the fields and views to idle.
 */
package com.jalribex.teethcare;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.teethcare.customviews.CountDownmageView;
import com.jalribex.teethcare.customviews.RxRoundProgress;
import com.jalribex.teethcare.customviews.TeethModelRelativeLayout;
import com.jalribex.teethcare.dialogs.ChargeNotificationDialog;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.DialogUtil;
import com.jalribex.teethcare.utils.ScreenUtils;
import com.jalribex.teethcare.utils.SnackbarUtils;
import com.jalribex.teethcare.utils.ToastUtil;
import com.jalribex.teethcare.utils.Util;

import java.util.Calendar;

/**
 * Must be hosted by MainActivity: several paths cast getActivity() to it, and the static
 * MainActivity.mDevice is the only link to the brush.
 */
public class BrushingFragment extends Fragment implements View.OnClickListener {

	TextView tv_timer;
	ImageView iv_connect, iv_brush, iv_play;
	TeethModelRelativeLayout teethMode;
	RxRoundProgress mProgressBar;
	TextView tv_surface;
	CountDownmageView iv_countdown;
	RelativeLayout rl_snackBarParent;

	/**
	 * Reused across status replies of 9; runnable_iv_close clears it so that a later reply builds
	 * a new dialog.
	 */
	Dialog dialog_chargeNotification;

	/**
	 * Bit masks of completed areas, filled by switchArea: areas 1-2 use bits 0x01 and 0x04 of
	 * bytes1, areas 3-4 the same bits of bytes2, and areas 5-16 take bits 0x01, 0x02 and 0x04 of
	 * bytes3 to bytes6 in turn, giving 16 bits in all.
	 */
	byte bytes1, bytes2, bytes3, bytes4, bytes5, bytes6;
	/**
	 * Wall-clock millis of the current brushing stretch; c_start is 0 whenever no session is
	 * running, and finishBrushing uses that as its guard.
	 */
	public long c_end, c_start;
	/**
	 * Session start time stored in the saved record; unlike c_start it is not moved on pause or
	 * resume.
	 */
	Calendar cal_start;
	DBHelper dbHelper;
	AnimationDrawable mAnim;
	SnackbarUtils mSnackBarUtils;
	/**
	 * countDown holds the remaining countdown steps; timer_count is the elapsed seconds shown in
	 * tv_timer.
	 */
	int countDown = 0, timer_count = 0;

	/**
	 * Ticks once a second and reschedules itself, so it keeps running until the handler's
	 * callbacks are removed. For example, 75 seconds shows as "01:15".
	 */
	Runnable runnable_brushTimer = new Runnable() {
		@Override
		public void run() {
			timer_count++;
			tv_timer.setText(Util.concateZero(timer_count / 60) + ":"
					+ Util.concateZero(timer_count % 60));
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * countDownPrepare posts this at once with countDown at 6: the first run shows 5, then 4, 3, 2
	 * and 1 follow one second apart, and the sixth run, about five seconds after the first,
	 * reaches 0 and calls startBrushing instead of reposting.
	 */
	Runnable runnable_countDown = new Runnable() {
		@Override
		public void run() {
			countDown--;
			if (countDown == 0) {
				startBrushing();
			} else {
				iv_countdown.setVisibility(View.VISIBLE);
				iv_countdown.setText(countDown + "");
				iv_countdown.invalidate();
				handler.postDelayed(this, 1000);
			}
		}

	};

	/* 以下为刷牙设定所需参数 */
	int area_count = 0, area = 1;// 每颗牙患处刷牙进度的控制时间

	/**
	 * Milliseconds brushed before the latest pause, summed over every pause; saveHistory adds it
	 * to the current stretch.
	 */
	public int previousBrushTime = 0;
	/**
	 * True while the pause dialog is up; a 0x88 report then resumes the session instead of
	 * starting a new one.
	 */
	boolean isSusependState = false;

	/**
	 * Registers the receiver for the three BLE service actions; onDestroy unregisters it, so the
	 * registration follows the fragment's life, not its view's.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_brushing, container, false);
		getViews(v);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		getActivity().registerReceiver(receiver, filter);
		dbHelper = DBHelper.getDbHelper(getContext());
		return v;
	}

	/**
	 * Asks the activity to connect whenever the fragment starts without a device.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (MainActivity.mDevice == null) {
			((MainActivity) getActivity()).connect();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	/**
	 * Cancels every pending runnable before telling the brush to end guidance with (0,0) and
	 * clearing the session, so no timer fires on a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
		if (MainActivity.mDevice != null)
			MainActivity.mDevice.guideBrushing((byte) 0, (byte) 0);
		reset();
	}

	/**
	 * Looks up the views, wires clicks for the play and connect icons, and shows the connected
	 * icon if a device is already present.
	 */
	private void getViews(View v) {
		tv_timer = (TextView) v.findViewById(R.id.brushing_tv_timer);
		iv_connect = (ImageView) v.findViewById(R.id.brushing_iv_connect);
		iv_connect.setOnClickListener(this);
		if (MainActivity.mDevice != null) {
			iv_connect.setImageDrawable(getResources().getDrawable(
					R.mipmap.icon_connected));
		}
		iv_brush = (ImageView) v.findViewById(R.id.brushing_teethBrush);
		teethMode = (TeethModelRelativeLayout) v
				.findViewById(R.id.brushing_teethModel);
		int window_width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int window_height = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();
		// Sizes the teeth model to the whole display rather than to its container.
		teethMode.resize(window_width, window_height);
		mProgressBar = (RxRoundProgress) v
				.findViewById(R.id.brushing_roundProgressBar);
		iv_play = (ImageView) v.findViewById(R.id.brushing_iv_play);
		iv_play.setOnClickListener(this);

		iv_countdown = (CountDownmageView) v
				.findViewById(R.id.brushing_iv_countDown);

		tv_surface = (TextView) v.findViewById(R.id.brushing_tv_surface);
		rl_snackBarParent = (RelativeLayout) v
				.findViewById(R.id.brushing_rl_snackToastParent);
	}

	/**
	 * Places the animated brush over the given area (1-16) using fractions of the screen size,
	 * then starts its frame animation. Heights are fractions of the width, so the image keeps its
	 * shape on any screen height; on a 1080x1920 screen area 1 gives left 194, top 1190, width
	 * 540, height 194. Any other value keeps the old layout but still restarts the animation. The
	 * background set for the area must be an AnimationDrawable or the cast throws.
	 */
	private void changeDisplay(int area) {
		int screen_width = ScreenUtils.getScreenWidth(getContext());
		int screen_height = ScreenUtils.getScreenHeight(getContext());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_brush.getLayoutParams();
		switch (area) {
			case 1:
				iv_brush.setBackgroundResource(R.drawable.animation_tb1);
				params.leftMargin = (int) (screen_width * 0.18f);
				params.topMargin = (int) (screen_height * 0.62f);
				params.width = (int) (screen_width * 0.50f);
				params.height = (int) (screen_width * 0.18f);
				break;
			case 2:
				iv_brush.setBackgroundResource(R.drawable.animation_tb2);
				params.leftMargin = (int) (screen_width * 0.33f);
				params.topMargin = (int) (screen_height * 0.46f);
				params.width = (int) (screen_width * 0.28f);
				params.height = (int) (screen_width * 0.28f);
				break;
			case 3:
				iv_brush.setBackgroundResource(R.drawable.animation_tb3);
				params.leftMargin = (int) (screen_width * 0.20f);
				// The negative margin lifts the brush above the layout's top edge for area 3, e.g.
				// -57 px on a 1920-pixel-high screen.
				params.topMargin = -(int) (screen_height * 0.03f);
				params.width = (int) (screen_width * 0.50f);
				params.height = (int) (screen_width * 0.18f);
				break;
			case 4:
				iv_brush.setBackgroundResource(R.drawable.animation_tb4);
				params.leftMargin = (int) (screen_width * 0.38f);
				params.topMargin = (int) (screen_height * 0.02f);
				params.width = (int) (screen_width * 0.38f);
				params.height = (int) (screen_width * 0.26f);
				break;
			case 5:
				iv_brush.setBackgroundResource(R.drawable.animation_tb5);
				params.leftMargin = (int) (screen_width * 0.045F);
				params.topMargin = (int) (screen_height * 0.4f);
				params.width = (int) (screen_width * 0.22f);
				params.height = (int) (screen_width * 0.42f);
				break;
			case 6:
				iv_brush.setBackgroundResource(R.drawable.animation_tb6);
				params.leftMargin = (int) (screen_width * 0.19f);
				params.topMargin = (int) (screen_height * 0.36f);
				params.width = (int) (screen_width * 0.16f);
				params.height = (int) (screen_width * 0.46f);
				break;
			case 7:
				iv_brush.setBackgroundResource(R.drawable.animation_tb7);
				params.leftMargin = (int) (screen_width * 0.23f);
				params.topMargin = (int) (screen_height * 0.36f);
				params.width = (int) (screen_width * 0.22f);
				params.height = (int) (screen_width * 0.32f);
				break;
			case 8:
				iv_brush.setBackgroundResource(R.drawable.animation_tb8);
				params.leftMargin = (int) (screen_width * 0.03f);
				params.topMargin = (int) (screen_height * 0.05f);
				params.width = (int) (screen_width * 0.21f);
				params.height = (int) (screen_width * 0.42f);
				break;
			case 9:
				iv_brush.setBackgroundResource(R.drawable.animation_tb9);
				params.leftMargin = (int) (screen_width * 0.18f);
				params.topMargin = (int) (screen_height * 0.08f);
				params.width = (int) (screen_width * 0.16f);
				params.height = (int) (screen_width * 0.46f);
				break;
			case 10:
				iv_brush.setBackgroundResource(R.drawable.animation_tb10);
				params.leftMargin = (int) (screen_width * 0.23f);
				params.topMargin = (int) (screen_height * 0.15f);
				params.width = (int) (screen_width * 0.22f);
				params.height = (int) (screen_width * 0.35f);
				break;
			case 11:
				iv_brush.setBackgroundResource(R.drawable.animation_tb11);
				params.leftMargin = (int) (screen_width * 0.75f);
				params.topMargin = (int) (screen_height * 0.4f);
				params.width = (int) (screen_width * 0.22f);
				params.height = (int) (screen_width * 0.42f);
				break;
			case 12:
				iv_brush.setBackgroundResource(R.drawable.animation_tb12);
				params.leftMargin = (int) (screen_width * 0.66f);
				params.topMargin = (int) (screen_height * 0.38f);
				params.width = (int) (screen_width * 0.16f);
				params.height = (int) (screen_width * 0.46f);
				break;
			case 13:
				iv_brush.setBackgroundResource(R.drawable.animation_tb13);
				params.leftMargin = (int) (screen_width * 0.55f);
				params.topMargin = (int) (screen_height * 0.38f);
				params.width = (int) (screen_width * 0.21f);
				params.height = (int) (screen_width * 0.30f);
				break;
			case 14:
				iv_brush.setBackgroundResource(R.drawable.animation_tb14);
				params.leftMargin = (int) (screen_width * 0.75f);
				params.topMargin = (int) (screen_height * 0.05f);
				params.width = (int) (screen_width * 0.21f);
				params.height = (int) (screen_width * 0.42f);
				break;
			case 15:
				iv_brush.setBackgroundResource(R.drawable.animation_tb15);
				params.leftMargin = (int) (screen_width * 0.66f);
				params.topMargin = (int) (screen_height * 0.07f);
				params.width = (int) (screen_width * 0.16f);
				params.height = (int) (screen_width * 0.46f);
				break;
			case 16:
				iv_brush.setBackgroundResource(R.drawable.animation_tb16);
				params.leftMargin = (int) (screen_width * 0.55f);
				params.topMargin = (int) (screen_height * 0.15f);
				params.width = (int) (screen_width * 0.22f);
				params.height = (int) (screen_width * 0.35f);
				break;
			default:
				break;
		}
		iv_brush.setLayoutParams(params);
		mAnim = (AnimationDrawable) iv_brush.getBackground();
		mAnim.start();
	}

	/**
	 * Begins the session at area 1: tells the brush to guide from area 1, starts that area's
	 * 20-second timeout and the one-second elapsed timer, and records the start time. Expects
	 * MainActivity.mDevice to be non-null.
	 */
	private void startBrushing() {
		MainActivity.isBrushingStart = true;
		// LENGTH_INDEFINITE keeps the snackbar shown until SnackbarUtils.dismiss() in reset().
		mSnackBarUtils = SnackbarUtils.with(rl_snackBarParent)
				.setMessage(getResources().getString(R.string.strings140))
				.setBgColor(Color.parseColor("#60005680")).setBottomMargin(135)
				.setDuration(SnackbarUtils.LENGTH_INDEFINITE);
		mSnackBarUtils.show();
		iv_play.setVisibility(View.GONE);
		iv_countdown.setVisibility(View.GONE);
		MainActivity.mDevice.guideBrushing((byte) 1, (byte) 1);
		mProgressBar.setVisibility(View.VISIBLE);
		changeDisplay(1);
		// Each area gets 20 seconds; if 50 correct reports have not come in by then, switchArea
		// moves on without marking the area.
		handler.postDelayed(runnable_areaCountDown, 20000);
		tv_timer.setVisibility(View.VISIBLE);
		handler.postDelayed(runnable_brushTimer, 1000); // 从1秒后开始计算使用时长
		iv_brush.setVisibility(View.VISIBLE);
		cal_start = Calendar.getInstance();
		// A non-zero c_start marks the session as running for finishBrushing.
		c_start = System.currentTimeMillis();

	}

	/**
	 * Handles one progress report. 0x99 ends or pauses the session; 0x88 resumes a paused one or
	 * starts one that has not begun, and is otherwise counted like any other report. The area
	 * parameter is the area the brush reports and shadows the field switchArea uses. A correct
	 * report adds one to area_count and the ring shows area_count*2 percent, so 50 correct reports
	 * fill it. A wrong report leaves the count alone and shows the error prompt in pink.
	 */
	public void brushProgress(byte area, byte isCorrect) {
		if (area == (byte) 0x99) {
			finishBrushing();
		} else {
			if (area == (byte) 0x88) {
				if (isSusependState) {
					resumeBrushing();
					return;
				}
				if (!MainActivity.isBrushingStart) {
					startBrushing();
					return;
				}
			}
			// Checked before counting, so the report that arrives after the 50th correct one
			// triggers the switch and is not itself counted.
			if (area_count == 50) {
				switchArea();
			} else if (isCorrect == 1) {
				area_count++;
				// For example, 25 correct reports show 50 percent.
				mProgressBar.setPercent(area_count * 2);
				mProgressBar
						.setCricleProgressColor(getResources().getColor(
								R.color.mainColor));
				mProgressBar.invalidate();
				tv_surface.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv_surface.setTextColor(Color.WHITE);
				mProgressBar.setTextVersion(0);
				// Only reported areas 1-16 change the prompt; any other value leaves the previous
				// text.
				if (area == 1)
					tv_surface.setText(R.string.surface1);
				else if (area == 2)
					tv_surface.setText(R.string.surface2);
				else if (area == 3)
					tv_surface.setText(R.string.surface3);
				else if (area == 4)
					tv_surface.setText(R.string.surface4);
				else if (area == 5)
					tv_surface.setText(R.string.surface5);
				else if (area == 6)
					tv_surface.setText(R.string.surface6);
				else if (area == 7)
					tv_surface.setText(R.string.surface7);
				else if (area == 8)
					tv_surface.setText(R.string.surface8);
				else if (area == 9)
					tv_surface.setText(R.string.surface9);
				else if (area == 10)
					tv_surface.setText(R.string.surface10);
				else if (area == 11)
					tv_surface.setText(R.string.surface11);
				else if (area == 12)
					tv_surface.setText(R.string.surface12);
				else if (area == 13)
					tv_surface.setText(R.string.surface13);
				else if (area == 14)
					tv_surface.setText(R.string.surface14);
				else if (area == 15)
					tv_surface.setText(R.string.surface15);
				else if (area == 16)
					tv_surface.setText(R.string.surface16);
			} else {
				tv_surface.setTextColor(Color.parseColor("#EFBDCD"));
				tv_surface
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								getResources()
										.getDimension(
												R.dimen.brushing_tv_prompt_textSize));
				mProgressBar.setTextVersion(1);
				if (area == 1)
					tv_surface.setText(R.string.surface_error1);
				else if (area == 2)
					tv_surface.setText(R.string.surface_error2);
				else if (area == 3)
					tv_surface.setText(R.string.surface_error3);
				else if (area == 4)
					tv_surface.setText(R.string.surface_error4);
				else if (area == 5)
					tv_surface.setText(R.string.surface_error5);
				else if (area == 6)
					tv_surface.setText(R.string.surface_error6);
				else if (area == 7)
					tv_surface.setText(R.string.surface_error7);
				else if (area == 8)
					tv_surface.setText(R.string.surface_error8);
				else if (area == 9)
					tv_surface.setText(R.string.surface_error9);
				else if (area == 10)
					tv_surface.setText(R.string.surface_error10);
				else if (area == 11)
					tv_surface.setText(R.string.surface_error11);
				else if (area == 12)
					tv_surface.setText(R.string.surface_error12);
				else if (area == 13)
					tv_surface.setText(R.string.surface_error13);
				else if (area == 14)
					tv_surface.setText(R.string.surface_error14);
				else if (area == 15)
					tv_surface.setText(R.string.surface_error15);
				else if (area == 16)
					tv_surface.setText(R.string.surface_error16);
				mProgressBar
						.setCricleProgressColor(Color.parseColor("#EFBDCD"));
				mProgressBar.invalidate();
			}

		}
	}

	/**
	 * Closes the current area and moves to the next. The pending 20-second timeout is cancelled
	 * first so it cannot fire a second time for one area. An area with 50 correct reports gets its
	 * bit set, e.g. area 6 sets 0x02 in bytes3, and the teeth model is redrawn; a timed-out area
	 * keeps its bit clear. After area 16 the session finishes; otherwise the brush is told the new
	 * area with first argument 2 and a fresh 20-second timeout starts.
	 */
	private void switchArea() {
		handler.removeCallbacks(runnable_areaCountDown);
		// 如果到下一个区域去了先对当前区域进行判定
		if (area_count == 50) {
			switch (area) {
				case 1:
					bytes1 = (byte) (bytes1 | 0x01);
					break;
				case 2:
					bytes1 = (byte) (bytes1 | 0x04);
					break;
				case 3:
					bytes2 = (byte) (bytes2 | 0x01);
					break;
				case 4:
					bytes2 = (byte) (bytes2 | 0x04);
					break;
				case 5:
					bytes3 = (byte) (bytes3 | 0x01);
					break;
				case 6:
					bytes3 = (byte) (bytes3 | 0x02);
					break;
				case 7:
					bytes3 = (byte) (bytes3 | 0x04);
					break;
				case 8:
					bytes4 = (byte) (bytes4 | 0x01);
					break;
				case 9:
					bytes4 = (byte) (bytes4 | 0x02);
					break;
				case 10:
					bytes4 = (byte) (bytes4 | 0x04);
					break;
				case 11:
					bytes5 = (byte) (bytes5 | 0x01);
					break;
				case 12:
					bytes5 = (byte) (bytes5 | 0x02);
					break;
				case 13:
					bytes5 = (byte) (bytes5 | 0x04);
					break;
				case 14:
					bytes6 = (byte) (bytes6 | 0x01);
					break;
				case 15:
					bytes6 = (byte) (bytes6 | 0x02);
					break;
				case 16:
					bytes6 = (byte) (bytes6 | 0x04);
					break;
				default:
					break;
			}
			teethMode.areaDisplay(bytes1, bytes2, bytes3, bytes4, bytes5,
					bytes6);
			teethMode.invalidate();
		}
		area++;
		area_count = 0;
		// area reaches 17 here, which finishBrushing reads as a completed run rather than a pause.
		if (area > 16) {
			finishBrushing();
		} else {
			MainActivity.mDevice.guideBrushing((byte) 2, (byte) area);
			changeDisplay(area);
			mProgressBar.setPercent(0);
			mProgressBar
					.setCricleProgressColor(getResources().getColor(
							R.color.mainColor));
			mProgressBar.invalidate();
			handler.postDelayed(runnable_areaCountDown, 20000);
		}
	}

	// 结束刷牙后，将历史保存在数据库，并且将历史记录发送给设备
	private void finishBrushing() {
		// Does nothing unless a session is running (c_start non-zero). With area still 1-16 it
		// pauses: it banks the elapsed time, stops the animation and every posted runnable, and
		// offers resume or end in a modal dialog. After area 16 it saves the record, resets, ends
		// guidance with (0,0) and opens the history screen.
		c_end = System.currentTimeMillis();
		if (c_start != 0) {// 已经在刷牙过程中
			long miliseconds = c_end - c_start;
			if (area <= 16) {// 暂停刷牙时，保存已刷的时间
				previousBrushTime += miliseconds;
				// Moving c_start to c_end keeps the banked span from being counted a second time
				// by saveHistory.
				c_start = c_end;
				mAnim.stop();
				// Clears the elapsed timer and the area timeout together, so the on-screen time
				// freezes during the pause.
				handler.removeCallbacksAndMessages(null);
				isSusependState = true;

				DialogUtil
						.showModalDialog(
								getContext(),
								R.string.strings85,
								R.string.strings84,
								R.string.strings86,
								R.string.strings87,
								new Runnable() {
									@Override
									public void run() {
										resumeBrushing();
									}
								},
								new Runnable() {
									@Override
									public void run() {
										// A paused session is saved only when more than 60 seconds
										// were brushed in total (previousBrushTime already holds
										// this span). Otherwise it is discarded by reset().
										if (previousBrushTime > 60000) {
											saveHistory();
											reset();
											MainActivity.mDevice
													.guideBrushing((byte) 0,
															(byte) 0);
											((MainActivity) getActivity()).switchToHistoryFragment();
										} else {
											reset();
										}
									}
								});
			} else {
				// Full run: c_end - c_start here is the last stretch since the start or the latest
				// resume.
				saveHistory();
				reset();
				MainActivity.mDevice.guideBrushing((byte) 0, (byte) 0);
				((MainActivity) getActivity()).switchToHistoryFragment();
			}
		}

	}

	/**
	 * Ends the session from the hosting activity without the pause dialog or the 60-second
	 * minimum, saving whatever has been brushed so far.
	 */
	public void mainActivityFinishBurshing() {
		c_end = System.currentTimeMillis();
		saveHistory();
		reset();
		MainActivity.mDevice.guideBrushing((byte) 0, (byte) 0);
		((MainActivity) getActivity()).switchToHistoryFragment();
	}

	/**
	 * Restarts a paused session at the same area if a device is present: the elapsed timer resumes
	 * at once, the area gets a fresh 20 seconds while area_count keeps its value, and a new
	 * stretch starts now. Without a device this method does nothing and leaves the dialog as it
	 * is.
	 */
	private void resumeBrushing() {
		if (MainActivity.mDevice != null) {
			handler.postDelayed(runnable_brushTimer, 0);
			DialogUtil.dismissModalDialog1();
			isSusependState = false;
			c_start = System.currentTimeMillis();
			MainActivity.mDevice.guideBrushing((byte) 1, (byte) area);
			handler.postDelayed(runnable_areaCountDown, 20000);
			mAnim.start();
		}
	}

	// 打分计算过程
	private void saveHistory() {
		// 第一步拿到总完成的时间
		long miliseconds = c_end - c_start;
		// After a pause with no resume, c_end equals c_start, so only the banked time counts.
		miliseconds += previousBrushTime;
		// The user info is synced before the record reads its token, and again after the score and
		// last-sync time change.
		Common.userInfo.SyncToLocal(getContext());
		BrushingRecord record = new BrushingRecord();
		record.setUid(Common.userInfo.getToken());
		record.setStartTime(cal_start);
		// Seconds, truncated: 89,999 ms gives 89.
		record.setTotalTime((int) (miliseconds / 1000));
		record.setArea1(bytes1);
		record.setArea2(bytes2);
		record.setArea3(bytes3);
		record.setArea4(bytes4);
		record.setArea5(bytes5);
		record.setArea6(bytes6);
		// 计算百分比
		int surfaceCount = calculatePercent();
		record.setSurfaceCount(surfaceCount);
		// Surfaces out of 16 as a truncated percent, e.g. 13 gives 81 and 10 gives 62; 100 earns
		// 60 points, above 80 earns 50, above 60 earns 30, and anything lower earns none.
		int surfacePercent = (int) (surfaceCount / 16.0f * 100);
		int score = 0;
		if (surfacePercent == 100) {
			score = 60;
		} else if (surfacePercent > 80) {
			score = 50;
		} else if (surfacePercent > 60) {
			score = 30;
		}
		// Points are added to the user even when the record is not stored below.
		Common.userInfo.setScore(Common.userInfo.getScore() + score);

		Common.userInfo.setLastSyncTime(System.currentTimeMillis());
		Common.userInfo.SyncToLocal(getContext());
		record.setPercent(surfacePercent);
		// A session over 300 seconds is scored but neither stored locally nor sent to the brush.
		if (record.getTotalTime() <= 300) {
			// 当计算时间大于5分钟时不保存时间
			DBHelper.getDbHelper(getContext()).insertBrushRecord(record);
			MainActivity.mDevice.saveBrushRecord(record);
		}

	}

	/**
	 * Returns the session fields and views to idle: clears the area bits and the teeth model,
	 * hides the timer, brush and ring, shows the play icon, dismisses the snackbar and zeroes the
	 * timestamps, so finishBrushing ignores later 0x99 reports until a new start.
	 */
	private void reset() {
		timer_count = 0;
		tv_timer.setVisibility(View.GONE);
		bytes1 = 0;
		bytes2 = 0;
		bytes3 = 0;
		bytes4 = 0;
		bytes5 = 0;
		bytes6 = 0;
		teethMode.areaDisplay(bytes1, bytes2, bytes3, bytes4, bytes5, bytes6);
		tv_surface.setText("");
		SnackbarUtils.dismiss();
		area_count = 0;
		area = 1;
		countDown = 0;
		iv_play.setVisibility(View.VISIBLE);
		mProgressBar.setPercent(0);
		mProgressBar.setVisibility(View.GONE);
		c_start = 0;
		c_end = 0;
		previousBrushTime = 0;
		MainActivity.isBrushingStart = false;
		isSusependState = false;
		iv_brush.setVisibility(View.GONE);
	}

	/**
	 * Counts set surface bits across the six bytes; with the layout switchArea uses, the most is
	 * 16.
	 */
	private int calculatePercent() {
		int surfaceCount = 0;
		surfaceCount += calculateSurface(bytes1);
		surfaceCount += calculateSurface(bytes2);
		surfaceCount += calculateSurface(bytes3);
		surfaceCount += calculateSurface(bytes4);
		surfaceCount += calculateSurface(bytes5);
		surfaceCount += calculateSurface(bytes6);
		return surfaceCount;
	}

	/**
	 * Counts which of bits 0x01, 0x02 and 0x04 are set; higher bits are ignored, so 0x05 gives 2.
	 */
	private int calculateSurface(byte surface) {
		int score = 0;
		if ((surface & 0x01) != 0) {
			score++;
		}
		if ((surface & 0x02) != 0) {
			score++;
		}
		if ((surface & 0x04) != 0) {
			score++;
		}
		return score;
	}

	/**
	 * Play does not start brushing directly: it asks the brush for its status, and the 0x21 reply
	 * decides between countdown, immediate start or the charge dialog. The connect icon is refused
	 * during a session; otherwise it flags the next disconnect as manual before asking the
	 * activity to connect.
	 */
	@Override
	public void onClick(View v) {
		if (v == iv_play) {
			if (MainActivity.mDevice == null)
				ToastUtil.showShortToast(getContext(), R.string.strings114);
			else {
				MainActivity.mDevice.getBrushingStatus();
			}
		} else if (v == iv_connect) {
			if (MainActivity.isBrushingStart) {
				ToastUtil.showShortToast(getContext(), R.string.strings126);
			} else {
				isManuallyDisconnected = true;
				((MainActivity) getActivity()).connect();
			}
		}
	}

	/**
	 * Prepares the five-second countdown: it marks the session as started, so connect taps are
	 * refused and 0x88 reports do not start another session, and shows the brush at area 1 with
	 * its animation stopped. changeDisplay starts the animation, so the stop must come after it.
	 */
	private void countDownPrepare() {
		countDown = 6;
		iv_play.setVisibility(View.GONE);
		MainActivity.isBrushingStart = true;
		handler.post(runnable_countDown);
		tv_surface.setText(R.string.strings100);
		changeDisplay(1);
		mAnim = (AnimationDrawable) iv_brush.getBackground();
		mAnim.stop();
		iv_brush.setVisibility(View.VISIBLE);
	}

	/* 关于首次连接设备后是否获取设备时间以及设备保存的历史记录 */
	boolean isManuallyDisconnected = false;
	/**
	 * Set when the brush reports 0x01, so that the status reply that follows does not start a
	 * countdown; that reply clears it again.
	 */
	boolean isConnectedGettingState = false;
	/**
	 * Handed to the charge dialog; clearing the field lets a later status of 9 build a new dialog.
	 */
	Runnable runnable_iv_close = new Runnable() {

		@Override
		public void run() {
			dialog_chargeNotification = null;
		}
	};

	/**
	 * Dispatches broadcasts from the BLE service. For data packets the first byte selects the
	 * type, and each case checks that the packet is long enough for the bytes it reads.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {

			if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED") {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						iv_connect.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_connected));
						// 此时重连定时器应该取消 移除所有消息
						handler.removeCallbacksAndMessages(null);
						// Sends the phone's current time to the brush half a second after services
						// are found; the clear above also stops any session timers.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								MainActivity.mDevice.syncTime(Calendar
										.getInstance());
							}
						}, 500);
					}
				});
			} else if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_GATT_DISCONNECTED") {
				// A disconnect after a connect-icon tap is treated as deliberate: the icon shows
				// unconnected and the shared device is dropped. Any other disconnect only shows a
				// toast and keeps the device reference.
				if (isManuallyDisconnected) {
					isManuallyDisconnected = false;
					iv_connect.setImageDrawable(getResources().getDrawable(
							R.mipmap.icon_unconnected));
					MainActivity.mDevice = null;
				} else {
					ToastUtil.showShortToast(context, R.string.strings20);
				}
			} else if (intent.getAction() == "com.jalribex.teethcare.ble.service.ACTION_DATA_AVAILABLE") {
				final byte values[] = intent
						.getByteArrayExtra("com.jalribex.teethcare.ble.service.EXTRA_DATA");
				if (values == null || values.length == 0)
					return;

				switch (values[0]) {
					// Triggers a status request; see isConnectedGettingState.
					case 0x01:
						isConnectedGettingState = true;
						MainActivity.mDevice.getBrushingStatus();
						break;
					case 0x13:
						if (values.length < 2)
							break;
						// Read as unsigned, so a byte of -1 gives 255.
						Common.battery = values[1] & 0xff;
						break;
					case 0x28:// 刷牙进度信息
						if (values.length < 4)
							break;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A report counts as correct only when the brush says it is
								// correct and also does not need to move.
								boolean isNeedToMove = values[2] == 1;
								boolean isCorrect = values[3] == 1;
								brushProgress(values[1], (byte) (isCorrect
										&& !isNeedToMove ? 1 : 0));
							}
						});
						break;
					case 0x15: // 历史记录
						if (values.length < 2)
							break;
						// A second byte of 0xFF means the brush has no stored record, and the
						// last-sync time moves to now.
						if (values[1] == -1) { // 无数据
							Common.userInfo.setLastSyncTime(Calendar
									.getInstance().getTimeInMillis());
							Common.userInfo.SyncToLocal(getContext());
							break;
						}
						if (values.length < 10)
							break;
						Calendar data_c = Calendar.getInstance();
						int type = 1;
						// Date and time fields are BCD; the month is lowered by one for Calendar's
						// zero-based months.
						int year = Util.ConvertBCD2Decimal(values[2]) + 2000;
						int month = Util.ConvertBCD2Decimal(values[3]) - 1;
						int day = Util.ConvertBCD2Decimal(values[4]);
						int hours;
						// An hour byte of 0x24 or more marks a type 0 record, and 0x30 is taken
						// off before decoding, so 0x38 gives hour 8; smaller bytes mark a type 1
						// record and are decoded as they are.
						if (values[5] >= 0x24) {
							type = 0;
							hours = Util
									.ConvertBCD2Decimal((byte) (values[5] - 0x30));
						} else
							hours = Util.ConvertBCD2Decimal(values[5]);
						// year,month,day上面已经得到
						int minutes = Util.ConvertBCD2Decimal(values[6]);
						int seconds = Util.ConvertBCD2Decimal(values[7]);
						data_c.set(year, month, day, hours, minutes, seconds);
						// Records at or before the last sync are skipped, so each record is
						// imported only once.
						if (data_c.getTimeInMillis() <= Common.userInfo
								.getLastSyncTime())
							break;
						// Little-endian 16-bit seconds: bytes 0x2C and 0x01 give 44 + 256 = 300.
						int totalTime = (values[8] & 0xff)
								+ ((values[9] << 8) & 0xff00);
						// Type 1 accepts 30-180 seconds and snaps a value one or two seconds above
						// the user's brush time down to it; type 0 accepts 30-300 and needs 36
						// bytes for its area flags.
						if (type == 1) {
							if ((totalTime < 30 || totalTime > 180))
								break;
							if (Common.userInfo.getBrushTime() + 1 == totalTime
									|| Common.userInfo.getBrushTime() + 2 == totalTime)
								totalTime = Common.userInfo.getBrushTime();
						} else if ((totalTime < 30 || totalTime > 300))
							break;
						if (type == 0 && values.length < 36)
							break;
						BrushingRecord record = new BrushingRecord();
						record.setTotalTime(totalTime);
						record.setStartTime(data_c);
						record.setType(type);
						if (type == 0) {
							byte bytes1, bytes2, bytes3, bytes4, bytes5, bytes6;
							bytes1 = bytes2 = bytes3 = bytes4 = bytes5 = bytes6 = 0;
							// Bytes 20-35 flag areas 1-16 in order; 0xa sets the same bit
							// switchArea would, so an imported record scores like a guided
							// session.
							if (values[20] == 0xa)
								bytes1 += 1;
							if (values[21] == 0xa)
								bytes1 += 4;
							if (values[22] == 0xa)
								bytes2 += 1;
							if (values[23] == 0xa)
								bytes2 += 4;
							if (values[24] == 0xa)
								bytes3 += 1;
							if (values[25] == 0xa)
								bytes3 += 2;
							if (values[26] == 0xa)
								bytes3 += 4;
							if (values[27] == 0xa)
								bytes4 += 1;
							if (values[28] == 0xa)
								bytes4 += 2;
							if (values[29] == 0xa)
								bytes4 += 4;
							if (values[30] == 0xa)
								bytes5 += 1;
							if (values[31] == 0xa)
								bytes5 += 2;
							if (values[32] == 0xa)
								bytes5 += 4;
							if (values[33] == 0xa)
								bytes6 += 1;
							if (values[34] == 0xa)
								bytes6 += 2;
							if (values[35] == 0xa)
								bytes6 += 4;
							record.setArea1(bytes1);
							record.setArea2(bytes2);
							record.setArea3(bytes3);
							record.setArea4(bytes4);
							record.setArea5(bytes5);
							record.setArea6(bytes6);
						}
						// Share of the user's brush time, capped at 100: 90 s of 120 gives 75. A
						// brush time of 0 gives an infinite quotient, which the int cast and the
						// cap turn into 100.
						int percent = (int) ((float) totalTime
								/ Common.userInfo.getBrushTime() * 100);
						if (percent > 100)
							percent = 100;
						record.setPercent(percent);
						dbHelper.insertBrushRecord(record);
						// Each imported record adds 10 points.
						Common.userInfo.setScore(Common.userInfo.getScore() + 10);
						Common.userInfo.SyncToLocal(getContext());
						break;
					case 0x21:
						if (values.length < 2)
							break;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Statuses 1-5 start brushing at once, 9 shows the charge dialog,
								// and 0 starts the countdown unless this reply answers the
								// connect-time query.
								if (values[1] > 0 && values[1] <= 5) {
									startBrushing();
								} else if (values[1] == 9) {
									if (dialog_chargeNotification == null)
										dialog_chargeNotification = new ChargeNotificationDialog(
												getContext(),
												runnable_iv_close);
									dialog_chargeNotification.show();
								} else if (values[1] == 0
										&& !isConnectedGettingState) {
									countDownPrepare();
								}

								if (isConnectedGettingState)
									isConnectedGettingState = false;

							}
						});
						// Sent after every status reply, whatever its value.
						MainActivity.mDevice.getBrushingData((byte) 0);
						break;
				}
			}
		}
	};

	/**
	 * Shared by every runnable here; removeCallbacksAndMessages(null) on it cancels the timer, the
	 * countdown, the area timeout and the time sync together.
	 */
	protected Handler handler = new Handler();
	/**
	 * Fires when an area's 20 seconds run out.
	 */
	Runnable runnable_areaCountDown = new Runnable() {

		@Override
		public void run() {
			switchArea();
		}
	};
}
