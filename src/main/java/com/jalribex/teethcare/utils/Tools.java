package com.jalribex.teethcare.utils;

import java.nio.charset.Charset;

/**
 * Helpers for BLE advertisement data.
 */
public class Tools {

    private static final int AD_TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final int AD_TYPE_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * Reads the local name from a scan record made of AD structures (length, type, data). The
     * complete name (0x09) is preferred over the shortened one (0x08). Parsing stops at a zero
     * length or at the end of the record. Returns null when no name is present.
     */
    public static String decodeDeviceName(byte[] scanRecord) {
        if (scanRecord == null)
            return null;
        String shortName = null;
        int index = 0;
        while (index < scanRecord.length) {
            // Masking with 0xff reads lengths as 0 to 255, so a byte above 0x7F is not treated as
            // negative.
            int length = scanRecord[index] & 0xff;
            if (length == 0)
                break;
            // The length counts the type byte and the data, but not itself. A structure running
            // past the end of the record is treated as the end.
            if (index + 1 + length > scanRecord.length)
                break;
            int type = scanRecord[index + 1] & 0xff;
            if (type == AD_TYPE_COMPLETE_LOCAL_NAME || type == AD_TYPE_SHORTENED_LOCAL_NAME) {
                // length - 1 drops the type byte. For example, length 5 and type 0x09 leave four
                // name bytes.
                String name = new String(scanRecord, index + 2, length - 1, Charset.forName("UTF-8"));
                if (type == AD_TYPE_COMPLETE_LOCAL_NAME)
                    return name;
                // Only the first shortened name is kept, and a complete name found later still
                // wins.
                if (shortName == null)
                    shortName = name;
            }
            // Skips the length byte and the length bytes it counts.
            index += length + 1;
        }
        return shortName;
    }
}
