/*
 * Runs once when the process starts and fills the shared state in Common before any screen reads
 * it. It loads three typefaces, records the app's version name, loads the stored user profile,
 * starts TimerService and creates the language helper. When the profile's isFirstTimeIntoAPP()
 * returns false, it writes a fixed set of defaults for the profile and its four alarms and saves
 * them back.
 */
package com.jalribex.teethcare.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.receiver.TimerService;
import com.jalribex.teethcare.utils.LanguageUtils;

import java.util.Calendar;

public class MyApplication extends Application {

	public static Typeface typeface_berthold;
	public static Typeface typeface_metaBold;
	public static Typeface typeface_metaNormal;

	@Override
	public void onCreate() {
		super.onCreate();

		// Fonts come first so the static typefaces exist before any activity builds its views.
		initializeFonts(getApplicationContext());

		//初始化当前app版本号
		try {
			PackageManager manager = getApplicationContext()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(getApplicationContext()
					.getPackageName(), 0);
			Common.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure appVersion keeps its initial value, and the About screen shows no
			// version.
			e.printStackTrace();
		}

		// 初始化用户信息
		Common.userInfo = UserInfo.getUserInfoFromSharedPreferences(getApplicationContext());

		// 启动时钟服务
		Intent intent = new Intent(getApplicationContext(),
				TimerService.class);
		startService(intent);

		Common.mLanguageUtils = new LanguageUtils(getApplicationContext());

		// userInfo is dereferenced here without a check, so the loader must return an object.
		if (!Common.userInfo.isFirstTimeIntoAPP()) {
			// 初始化用户信息
			Calendar initialCalendar = Calendar.getInstance();
			// Calendar months are zero-based, hence the JANUARY constant; the time of day stays at
			// the current moment.
			initialCalendar.set(1990, Calendar.JANUARY, 1);
			Common.userInfo.setBirthday(initialCalendar);
			Common.userInfo.setNickName("Teethcare");
			Common.userInfo.setToken("abccc");
			Common.userInfo.setGender(1);
			Common.userInfo.setHand(0);
			Common.userInfo.setManner(0);
			Common.userInfo.setCondition(0);
			Common.userInfo.setBrushTime(120);

			Common.userInfo.setClockSwitch1(false);
			Common.userInfo.setClockSwitch2(false);
			Common.userInfo.setClockSwitch3(false);
			Common.userInfo.setClockSwitch4(false);
			Common.userInfo.setClockTime1("08:30");
			Common.userInfo.setClockTime2("13:00");
			Common.userInfo.setClockTime3("21:00");
			Common.userInfo.setClockTime4("23:00");

			Common.userInfo.setClockDayOfWeek1(127);
			Common.userInfo.setClockDayOfWeek2(127);
			Common.userInfo.setClockDayOfWeek3(127);
			Common.userInfo.setClockDayOfWeek4(127);

			// 上次更换牙刷头时间为当前
			Common.userInfo.setChangeHead(Calendar.getInstance()
					.getTimeInMillis());
			
			//定时喝水提醒
			Common.userInfo.setDrinkingNotification(false);

			// Persisted last, after all defaults are in memory.
			Common.userInfo.SyncToLocal(getApplicationContext());
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Each typeface is read from the assets folder; a missing file makes createFromAsset throw
	 * during startup.
	 */
	private void initializeFonts(Context context) {
		typeface_berthold = Typeface.createFromAsset(getApplicationContext()
				.getAssets(),
				"fonts/Berthold Akzidenz Grotesk BE Bold Condensed.ttf");
		typeface_metaBold = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Meta-Bold.otf");
		typeface_metaNormal = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Meta-Normal.otf");
	}
}
