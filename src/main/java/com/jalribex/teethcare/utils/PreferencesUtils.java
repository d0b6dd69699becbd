package com.jalribex.teethcare.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String FILENAME = "ORALSHARK";
	private static SharedPreferences pre = null;

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	}

	public static int ReadFromPreferencesInt(Context context, String string) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getInt(string, 0);
	}

	public static String ReadFromPreferencesString(Context context,
			String string) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getString(string, "");
	}

	public static boolean ReadFromPreferencesBoolean(Context context,
			String string) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getBoolean(string, false);
	}

	public static void WriteToPreferencesInt(Context context, String string,
			int num) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(string, num);
		editor.commit();
	}

	public static void WriteToPreferencesString(Context context,
			String string, String str) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(string, str);
		editor.commit();
	}

	public static long ReadFromPreferencesLong(Context context, String string) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getLong(string, 0L);
	}

	public static void WriteToPreferencesLong(Context context, String string,
			long num) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(string, num);
		editor.commit();
	}

	public static void WriteToPreferencesBoolean(Context context, String string,
			boolean bool) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(string, bool);
		editor.commit();
	}

}
