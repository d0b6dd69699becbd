/*
 * Reads and writes typed values in one private SharedPreferences file. The file is looked up once
 * and cached in a static field by whichever read or write runs first, so later calls ignore the
 * context they pass in. Reads return 0, 0L, an empty string or false for a missing key, and each
 * write commits synchronously before returning.
 */
package com.jalribex.teethcare.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String FILENAME = "ORALSHARK";
	/**
	 * Null until the first read or write fills it, then shared by every method.
	 */
	private static SharedPreferences pre = null;

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	}

	public static int ReadFromPreferencesInt(Context context, String key) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getInt(key, 0);
	}

	public static String ReadFromPreferencesString(Context context,
			String key) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getString(key, "");
	}

	public static boolean ReadFromPreferencesBoolean(Context context,
			String key) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getBoolean(key, false);
	}

	public static void WriteToPreferencesInt(Context context, String key,
			int value) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		// commit rather than apply, so the value is stored before the method returns; the boolean
		// it returns is ignored.
		editor.commit();
	}

	public static void WriteToPreferencesString(Context context,
			String key, String value) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static long ReadFromPreferencesLong(Context context, String key) {
		if (pre == null)
			pre = getPreferences(context);
		return pre.getLong(key, 0L);
	}

	public static void WriteToPreferencesLong(Context context, String key,
			long value) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void WriteToPreferencesBoolean(Context context, String key,
			boolean value) {
		if (pre == null)
			pre = getPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
