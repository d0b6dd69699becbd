/*
 * Process-wide static state shared by the app's screens: the user profile, version strings,
 * battery reading and update and alert flags.
 */
package com.jalribex.teethcare.services;

import com.jalribex.teethcare.javabeans.UserInfo;
import com.jalribex.teethcare.utils.LanguageUtils;

public class Common {

	public static UserInfo userInfo = null;//获得用户信息
	public static int battery = 0; // 电池电量 V
	public static boolean isNeedToUpdate = false; // 是否升级
	public static String firmwarmVersion = "";//固件版本
	public static String appVersion = "";//当前app版本号
	public static String serverFirmwareVersion = "";//服务器上最新的固件版本号
	public static boolean isLowBatteryNotificationPlayed = false;//是否播放了低电量提示
	/**
	 * Created in MyApplication.onCreate; null before that.
	 */
	public static LanguageUtils mLanguageUtils = null;
	
}
