/*
 * Keeps one user's profile, device and reminder settings in memory and copies them to and from
 * Android shared preferences through PreferencesUtils. getUserInfoFromSharedPreferences builds a
 * fresh instance by reading every field, and SyncToLocal writes the same set of fields back, so
 * the two methods must change together whenever a field is added or renamed. The token is read and
 * written under the fixed key "TOKEN". Its value is then put in front of almost every other key,
 * so each token keeps its own copy of the settings. Setters change memory only; nothing reaches
 * storage until SyncToLocal is called.
 */
package com.jalribex.teethcare.javabeans;

import android.content.Context;

import com.jalribex.teethcare.utils.PreferencesUtils;
import com.jalribex.teethcare.utils.Util;

import java.util.Calendar;

/**
 * A plain mutable holder with no validation: setters accept any value. Fields that are never
 * assigned keep Java defaults (0, false, null) until they are loaded or set.
 */
public class UserInfo
{
	/**
	 * Package-private rather than private, so classes in the same package can read or write it
	 * without the accessors. It is loaded and saved under the TEETH_WHITENESS key like the other
	 * per-token fields.
	 */
	int teethWhiteness = 0;

	public int getTeethWhiteness() {
		return teethWhiteness;
	}

	public void setTeethWhiteness(int teethWhiteness) {
		this.teethWhiteness = teethWhiteness;
	}

	/**
	 * Leaves every field at its Java default; getUserInfoFromSharedPreferences is the way to get a
	 * populated instance.
	 */
	public UserInfo()
	{

	}

	private String token;
	/**
	 * Unlike the other keys, this one is never prefixed. It is the fixed place where the current
	 * token lives, and the value found there is what the other keys are built from.
	 */
	public static final String PREF_TOKEN = "TOKEN";
	private String nickName;
	/**
	 * Used as "TOKEN" plus this constant, which gives the literal key "TOKENuser_Nickname" rather
	 * than one built from the token's value. The nickname is therefore shared across all tokens.
	 */
	public static final String PREF_NICKNAME = "user_Nickname";
	private int gender;
	public static final String PREF_SEX = "user_Sex";
	/**
	 * Saved as text through Util.FormDateTimeString2 and parsed back with Util.analyzeDateString2.
	 * Those two must agree on a format for the date to survive a save followed by a load.
	 */
	private Calendar birthday;
	public static final String PREF_BIRTHDAY = "user_Birthday";
	private String headUrl;
	/**
	 * Constants are joined straight onto the token with no separator. For example, token "abc"
	 * gives the key "abc_user_HeadUrl", while PREF_SEX, which has no leading underscore, gives
	 * "abcuser_Sex".
	 */
	public static final String PREF_HEADURL = "_user_HeadUrl";
	public static final String PREF_MAC = "_MAC";
	public static final String PREF_DRINKING_NOTIFICATION = "_DRINKING_NOTIFICATION";
	public static final String PREF_TEETH_WHITENESS = "TEETH_WHITENESS";
	private boolean drinkingNotification;
	public static final String PREF_FIRST_TIME_IN_APP = "_NOTIFICATION_FIRST_TIME_IN_APP";
	private boolean isFirstTimeIntoAPP;
	private String mac;
	public static final String PREF_HAND = "_HAND";
	/**
	 * hand, manner and condition are plain ints with no range check; their codes are not
	 * interpreted anywhere in this class.
	 */
	private int hand;

	public static final String PREF_MANNER = "_MANNER";
	private int manner;

	public static final String PREF_CONDITION = "_CONDITION";
	private int condition;

	/**
	 * Four reminder slots are kept as parallel fields numbered 1 to 4. Each slot has a day-of-week
	 * int, an on/off switch and a time string, each loaded and saved under its own numbered key.
	 */
	private int clockDayOfWeek1;
	private int clockDayOfWeek2;
	private int clockDayOfWeek3;
	private int clockDayOfWeek4;
	public static final String PREF__NOTIFICATION_CLOCK1_DAY_OF_WEEK = "_NOTIFICATION_CLOCK1_DAY_OF_WEEK";
	public static final String PREF__NOTIFICATION_CLOCK2_DAY_OF_WEEK = "_NOTIFICATION_CLOCK2_DAY_OF_WEEK";
	public static final String PREF__NOTIFICATION_CLOCK3_DAY_OF_WEEK = "_NOTIFICATION_CLOCK3_DAY_OF_WEEK";
	public static final String PREF__NOTIFICATION_CLOCK4_DAY_OF_WEEK = "_NOTIFICATION_CLOCK4_DAY_OF_WEEK";
	public static final String PREF_NOTIFICATION_CLOCK1_SWITCH = "_NOTIFICATION_CLOCK1_SWITCH";
	public static final String PREF_NOTIFICATION_CLOCK2_SWITCH = "_NOTIFICATION_CLOCK2_SWITCH";
	public static final String PREF_NOTIFICATION_CLOCK3_SWITCH = "_NOTIFICATION_CLOCK3_SWITCH";
	public static final String PREF_NOTIFICATION_CLOCK4_SWITCH = "_NOTIFICATION_CLOCK4_SWITCH";
	public static final String PREF_NOTIFICATION_CLOCK1_TIME = "_NOTIFICATION_CLOCK1_TIME";
	public static final String PREF_NOTIFICATION_CLOCK2_TIME = "_NOTIFICATION_CLOCK2_TIME";
	public static final String PREF_NOTIFICATION_CLOCK3_TIME = "_NOTIFICATION_CLOCK3_TIME";
	public static final String PREF_NOTIFICATION_CLOCK4_TIME = "_NOTIFICATION_CLOCK4_TIME";
	private boolean clockSwitch1;
	private boolean clockSwitch2;
	private boolean clockSwitch3;
	private boolean clockSwitch4;
	/**
	 * Kept as a String exactly as stored; no parsing or format check happens in this class.
	 */
	private String clockTime1;
	private String clockTime2;
	private String clockTime3;
	private String clockTime4;

	/**
	 * Stored through the Long read/write helpers, like changeHead, so the full 64-bit value is
	 * kept rather than narrowed to an int.
	 */
	private long lastSyncTime;
	public static final String PREF_LAST_SYNC_TIME = "_LAST_SYNC_TIME";

	private String deviceName;
	public static final String PREF_DEVICE_NAME = "_DEVICE_NAME";
	/**
	 * Saved and loaded as a plain int; no range is enforced here.
	 */
	private int deviceBattery;
	public static final String PREF_DEVICE_BATTERY = "_DEVICE_BATTERY";
	public static final String PREF_BRUSH_TIME = "_NOTIFICATION_BRUSH_TIME";
	public static final String PREF_SCORE = "_SCORE";
	private int brushTime;
	private int score;
	public static final String PREF_CHANGE_HEAD = "_CHANGE_HEAD";
	private long changeHead;


	public static final String PREF_COLLECT_LOG = "_COLLECT_LOG";
	private boolean collectLog;//用来表示是否允许收集日志

	public boolean getCollectLog() {
		return collectLog;
	}

	public void setCollectLog(boolean collectLog) {
		this.collectLog = collectLog;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getBrushTime() {
		return brushTime;
	}

	public void setBrushTime(int brushTime) {
		this.brushTime = brushTime;
	}

	public long getChangeHead() {
		return changeHead;
	}

	public void setChangeHead(long changeHead) {
		this.changeHead = changeHead;
	}

	/**
	 * Like the other flags, this is stored per token. A token that has never been saved gets
	 * whatever the boolean read returns for a missing key.
	 */
	public boolean isFirstTimeIntoAPP() {
		return isFirstTimeIntoAPP;
	}

	public void setFirstTimeIntoAPP(boolean firstTimeIntoAPP) {
		isFirstTimeIntoAPP = firstTimeIntoAPP;
	}

	public boolean isClockSwitch1()
	{
		return clockSwitch1;
	}

	public void setClockSwitch1(boolean clockSwitch1)
	{
		this.clockSwitch1 = clockSwitch1;
	}

	public String getClockTime1()
	{
		return clockTime1;
	}

	public void setClockTime1(String clockTime1)
	{
		this.clockTime1 = clockTime1;
	}

	public int getClockDayOfWeek1()
	{
		return clockDayOfWeek1;
	}

	public void setClockDayOfWeek1(int clockDayOfWeek1)
	{
		this.clockDayOfWeek1 = clockDayOfWeek1;
	}

	public boolean isClockSwitch2()
	{
		return clockSwitch2;
	}

	public void setClockSwitch2(boolean clockSwitch2)
	{
		this.clockSwitch2 = clockSwitch2;
	}

	public String getClockTime2()
	{
		return clockTime2;
	}

	public void setClockTime2(String clockTime2)
	{
		this.clockTime2 = clockTime2;
	}

	public int getClockDayOfWeek2()
	{
		return clockDayOfWeek2;
	}

	public void setClockDayOfWeek2(int clockDayOfWeek2)
	{
		this.clockDayOfWeek2 = clockDayOfWeek2;
	}

	public boolean isClockSwitch3()
	{
		return clockSwitch3;
	}

	public void setClockSwitch3(boolean clockSwitch3)
	{
		this.clockSwitch3 = clockSwitch3;
	}

	public String getClockTime3()
	{
		return clockTime3;
	}

	public void setClockTime3(String clockTime3)
	{
		this.clockTime3 = clockTime3;
	}

	public int getClockDayOfWeek3()
	{
		return clockDayOfWeek3;
	}

	public void setClockDayOfWeek3(int clockDayOfWeek3)
	{
		this.clockDayOfWeek3 = clockDayOfWeek3;
	}

	public boolean isClockSwitch4()
	{
		return clockSwitch4;
	}

	public void setClockSwitch4(boolean clockSwitch4)
	{
		this.clockSwitch4 = clockSwitch4;
	}

	public String getClockTime4()
	{
		return clockTime4;
	}

	public void setClockTime4(String clockTime4)
	{
		this.clockTime4 = clockTime4;
	}

	public int getClockDayOfWeek4()
	{
		return clockDayOfWeek4;
	}

	public void setClockDayOfWeek4(int clockDayOfWeek4)
	{
		this.clockDayOfWeek4 = clockDayOfWeek4;
	}

	public int getManner()
	{
		return manner;
	}

	public void setManner(int manner)
	{
		this.manner = manner;
	}

	public int getCondition()
	{
		return condition;
	}

	public void setCondition(int condition)
	{
		this.condition = condition;
	}

	public long getLastSyncTime()
	{
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime)
	{
		this.lastSyncTime = lastSyncTime;
	}

	public boolean getDrinkingNotification()
	{
		return drinkingNotification;
	}

	public void setDrinkingNotification(boolean drinkingNotification)
	{
		this.drinkingNotification = drinkingNotification;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}


	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public int getDeviceBattery()
	{
		return deviceBattery;
	}

	public void setDeviceBattery(int deviceBattery)
	{
		this.deviceBattery = deviceBattery;
	}


	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public int getGender()
	{
		return gender;
	}

	public void setGender(int gender)
	{
		this.gender = gender;
	}

	/**
	 * Returns the stored Calendar itself, not a copy, so a caller that changes it also changes
	 * this object. It is null until it is set or loaded.
	 */
	public Calendar getBirthday()
	{
		return birthday;
	}

	public void setBirthday(Calendar birthday)
	{
		this.birthday = birthday;
	}

	public String getHeadUrl()
	{
		return headUrl;
	}

	public void setHeadUrl(String headUrl)
	{
		this.headUrl = headUrl;
	}

	public int getHand()
	{
		return hand;
	}

	public void setHand(int hand)
	{
		this.hand = hand;
	}

	/**
	 * Builds a new instance from shared preferences rather than updating an existing one. The
	 * token must be read first, because every later key except the nickname's is the token value
	 * plus a constant. Whatever the PreferencesUtils helpers return for a missing key becomes the
	 * field's value; this method adds no defaults of its own. Example: with "abc" stored under
	 * "TOKEN", the battery level comes from "abc_DEVICE_BATTERY".
	 */
	public static UserInfo getUserInfoFromSharedPreferences(Context context)
	{
		UserInfo userInfo = new UserInfo();
		userInfo.token = PreferencesUtils.ReadFromPreferencesString(context,
				UserInfo.PREF_TOKEN);
		// Uses the constant "TOKEN" as the prefix, not userInfo.token, which matches the key
		// SyncToLocal writes the nickname to.
		userInfo.nickName = PreferencesUtils.ReadFromPreferencesString(context,
				UserInfo.PREF_TOKEN + UserInfo.PREF_NICKNAME);
		// With no token stored the read returns "", so this key is just "user_Sex". All token-less
		// state then shares the empty prefix.
		userInfo.gender = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_SEX);
		// The stored string goes straight to Util.analyzeDateString2, and whatever comes back is
		// kept as the birthday, including the result for an absent value.
		userInfo.birthday = Util.analyzeDateString2(PreferencesUtils
				.ReadFromPreferencesString(context, userInfo.token
						+ UserInfo.PREF_BIRTHDAY));
		userInfo.headUrl = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_HEADURL);
		userInfo.mac = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_MAC);
		userInfo.drinkingNotification = PreferencesUtils.ReadFromPreferencesBoolean(
				context,
				userInfo.token + UserInfo.PREF_DRINKING_NOTIFICATION);
		userInfo.isFirstTimeIntoAPP = PreferencesUtils.ReadFromPreferencesBoolean(
				context,
				userInfo.token + UserInfo.PREF_FIRST_TIME_IN_APP);
		userInfo.deviceName = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_DEVICE_NAME);
		userInfo.deviceBattery = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_DEVICE_BATTERY);
		userInfo.lastSyncTime = PreferencesUtils.ReadFromPreferencesLong(context,
				userInfo.token + UserInfo.PREF_LAST_SYNC_TIME);
		userInfo.hand = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_HAND);
		userInfo.manner = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_MANNER);
		userInfo.condition = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_CONDITION);
		// Each slot's switch, time and day-of-week are read independently under that slot's
		// numbered keys, so no slot's values depend on another slot's.
		userInfo.clockSwitch1 = PreferencesUtils.ReadFromPreferencesBoolean(
				context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK1_SWITCH);
		userInfo.clockTime1 = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK1_TIME);
		userInfo.clockDayOfWeek1 = PreferencesUtils
				.ReadFromPreferencesInt(context,
						userInfo.token + UserInfo.PREF__NOTIFICATION_CLOCK1_DAY_OF_WEEK);
		userInfo.clockSwitch2 = PreferencesUtils.ReadFromPreferencesBoolean(
				context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK2_SWITCH);
		userInfo.clockTime2 = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK2_TIME);
		userInfo.clockDayOfWeek2 = PreferencesUtils
				.ReadFromPreferencesInt(context,
						userInfo.token + UserInfo.PREF__NOTIFICATION_CLOCK2_DAY_OF_WEEK);
		userInfo.clockSwitch3 = PreferencesUtils.ReadFromPreferencesBoolean(
				context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK3_SWITCH);
		userInfo.clockTime3 = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK3_TIME);
		userInfo.clockDayOfWeek3 = PreferencesUtils
				.ReadFromPreferencesInt(context,
						userInfo.token + UserInfo.PREF__NOTIFICATION_CLOCK3_DAY_OF_WEEK);
		userInfo.clockSwitch4 = PreferencesUtils.ReadFromPreferencesBoolean(
				context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK4_SWITCH);
		userInfo.clockTime4 = PreferencesUtils.ReadFromPreferencesString(context,
				userInfo.token + UserInfo.PREF_NOTIFICATION_CLOCK4_TIME);
		userInfo.clockDayOfWeek4 = PreferencesUtils
				.ReadFromPreferencesInt(context,
						userInfo.token + UserInfo.PREF__NOTIFICATION_CLOCK4_DAY_OF_WEEK);
		userInfo.brushTime = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_BRUSH_TIME);
		userInfo.score = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_SCORE);
		userInfo.changeHead = PreferencesUtils.ReadFromPreferencesLong(context,
				userInfo.token + UserInfo.PREF_CHANGE_HEAD);
		userInfo.collectLog = PreferencesUtils.ReadFromPreferencesBoolean(context,
				userInfo.token + UserInfo.PREF_COLLECT_LOG);
		userInfo.teethWhiteness = PreferencesUtils.ReadFromPreferencesInt(context,
				userInfo.token + UserInfo.PREF_TEETH_WHITENESS);

		// The caller receives a detached object. Later setter calls change memory only, until
		// SyncToLocal is called.
		return userInfo;
	}

	/**
	 * Writes every field back under the keys getUserInfoFromSharedPreferences reads, using the
	 * current token field as the prefix. Setting a new token and then calling this saves the whole
	 * state under the new prefix; keys written under an earlier token are not removed here. If
	 * token is null, Java string concatenation produces keys such as "nulluser_Sex".
	 */
	public void SyncToLocal(Context context)
	{
		// Written first so that a later load finds this token and rebuilds the same prefixed keys.
		PreferencesUtils.WriteToPreferencesString(context, UserInfo.PREF_TOKEN,
				token);
		// The nickname goes under the fixed "TOKENuser_Nickname" key, so saving under a different
		// token overwrites the one shared nickname.
		PreferencesUtils.WriteToPreferencesString(context, UserInfo.PREF_TOKEN
				+ UserInfo.PREF_NICKNAME, nickName);
		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_SEX, gender);
		// Util.FormDateTimeString2 turns the Calendar into the text form that analyzeDateString2
		// parses on load.
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_BIRTHDAY,
				Util.FormDateTimeString2(birthday));
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_HEADURL, headUrl);
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_MAC, mac);
		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_HAND, hand);
		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_MANNER, manner);
		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_CONDITION, condition);
		PreferencesUtils.WriteToPreferencesBoolean(context,
				token + UserInfo.PREF_DRINKING_NOTIFICATION, drinkingNotification);
		PreferencesUtils.WriteToPreferencesBoolean(context,
				token + UserInfo.PREF_FIRST_TIME_IN_APP, isFirstTimeIntoAPP);
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_DEVICE_NAME, deviceName);
		PreferencesUtils.WriteToPreferencesInt(context, token
				+ UserInfo.PREF_DEVICE_BATTERY, deviceBattery);
		PreferencesUtils.WriteToPreferencesLong(context, token
				+ UserInfo.PREF_LAST_SYNC_TIME, lastSyncTime);

		// Each clock slot is written as three entries. Renaming a slot's key constant leaves
		// values saved under the old key unread.
		PreferencesUtils.WriteToPreferencesBoolean(
				context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK1_SWITCH, clockSwitch1);
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK1_TIME, clockTime1);
		PreferencesUtils
				.WriteToPreferencesInt(context,
						token + UserInfo.PREF__NOTIFICATION_CLOCK1_DAY_OF_WEEK,
						clockDayOfWeek1);

		PreferencesUtils.WriteToPreferencesBoolean(
				context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK2_SWITCH, clockSwitch2);
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK2_TIME, clockTime2);
		PreferencesUtils
				.WriteToPreferencesInt(context,
						token + UserInfo.PREF__NOTIFICATION_CLOCK2_DAY_OF_WEEK,
						clockDayOfWeek2);

		PreferencesUtils.WriteToPreferencesBoolean(
				context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK3_SWITCH, clockSwitch3);
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK3_TIME, clockTime3);
		PreferencesUtils
				.WriteToPreferencesInt(context,
						token + UserInfo.PREF__NOTIFICATION_CLOCK3_DAY_OF_WEEK,
						clockDayOfWeek3);

		PreferencesUtils.WriteToPreferencesBoolean(
				context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK4_SWITCH, clockSwitch4);
		PreferencesUtils.WriteToPreferencesString(context,
				token + UserInfo.PREF_NOTIFICATION_CLOCK4_TIME, clockTime4);
		PreferencesUtils
				.WriteToPreferencesInt(context,
						token + UserInfo.PREF__NOTIFICATION_CLOCK4_DAY_OF_WEEK,
						clockDayOfWeek4);

		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_BRUSH_TIME, brushTime);
		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_SCORE, score);
		PreferencesUtils.WriteToPreferencesLong(context,
				token + UserInfo.PREF_CHANGE_HEAD, changeHead);
		PreferencesUtils.WriteToPreferencesBoolean(context,
				token + UserInfo.PREF_COLLECT_LOG, collectLog);
		// Last write. Any new field needs a matching key constant, a write here and a read in
		// getUserInfoFromSharedPreferences, or its value will not survive a reload.
		PreferencesUtils.WriteToPreferencesInt(context,
				token + UserInfo.PREF_TEETH_WHITENESS, teethWhiteness);
	}
}
