package com.jalribex.teethcare.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * BCD conversion for the device protocol and the date text formats used by the database and the
 * stored user info.
 */
public class Util {

    /**
     * Stored start times. SQLite's strftime reads this layout, and as text it sorts in time order.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Dates shown to the user and the stored birthday.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Packs a value from 0 to 99 into two BCD digits. For example, 23 gives 0x23.
     */
    public static byte ConvertDecimal2BCD(byte decimal) {
        // Only values 0 to 99 fit in two digits. A larger value produces a high nibble above 9.
        int value = decimal & 0xff;
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    /**
     * Reads two BCD digits back as a number. For example, 0x23 gives 23.
     */
    public static byte ConvertBCD2Decimal(byte bcd) {
        // The shift on a negative byte extends the sign bit, and the 0x0f mask drops it. For
        // example, 0x99 still gives 99.
        return (byte) (((bcd >> 4) & 0x0f) * 10 + (bcd & 0x0f));
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in the calendar's own time zone, e.g. "2017-03-05 08:04:09".
     */
    public static String FormDateTimeString(Calendar c) {
        return format(c, DATE_TIME_PATTERN);
    }

    /**
     * Inverse of FormDateTimeString. Returns null for a null or unparsable string.
     */
    public static Calendar analyzeDateString(String str) {
        return parse(str, DATE_TIME_PATTERN);
    }

    /**
     * Formats the date only, as "yyyy-MM-dd". A null calendar gives an empty string, which
     * analyzeDateString2 reads back as null.
     */
    public static String FormDateTimeString2(Calendar c) {
        if (c == null)
            return "";
        return format(c, DATE_PATTERN);
    }

    /**
     * Inverse of FormDateTimeString2, with the time set to midnight. A missing, empty or
     * unparsable string gives null instead of throwing.
     */
    public static Calendar analyzeDateString2(String str) {
        return parse(str, DATE_PATTERN);
    }

    /**
     * Pads a number below 10 to two digits, e.g. 5 gives "05" and 12 gives "12".
     */
    public static String concateZero(int value) {
        // Negative values are not padded, so -5 gives "-5".
        if (value >= 0 && value < 10)
            return "0" + value;
        return String.valueOf(value);
    }

    private static String format(Calendar c, String pattern) {
        // Locale.US keeps ASCII digits whatever the device language, so SQLite can read the text.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        // The calendar's own zone is used, so the text shows its wall-clock fields rather than
        // those in the default zone.
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }

    private static Calendar parse(String str, String pattern) {
        // Null and empty strings return null here instead of reaching SimpleDateFormat.parse.
        if (str == null || str.length() == 0)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects a date such as "2017-02-30" instead of rolling it into March.
        sdf.setLenient(false);
        try {
            // DateFormat.parse reads a matching prefix and ignores any text after it.
            Date date = sdf.parse(str);
            // The text is read in the default time zone, and the result carries that zone.
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c;
        } catch (ParseException e) {
            return null;
        }
    }
}
