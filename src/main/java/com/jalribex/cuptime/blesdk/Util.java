package com.jalribex.cuptime.blesdk;

/**
 * Byte helpers for building device frames.
 */
public class Util {
    /**
     * Copies up to len bytes from src[srcPos] to dst[dstPos], stopping at the end of either array.
     */
    public static void copyByteArray(byte[] src, byte[] dst, int srcPos, int dstPos, int len) {
        // The count is clipped to both arrays. For example, src length 5, srcPos 3 and len 10 copy
        // 2 bytes, and a negative len copies none.
        int n = Math.min(len, Math.min(src.length - srcPos, dst.length - dstPos));
        for (int i = 0; i < n; i++) {
            dst[dstPos + i] = src[srcPos + i];
        }
    }

    /**
     * One decimal digit per byte, most significant first, keeping the low digits: 2024, 4 gives
     * {2, 0, 2, 4} and 5, 2 gives {0, 5}.
     */
    public static byte[] getBytesBCDFromInt(int value, int digits) {
        byte[] bytes = new byte[digits];
        for (int i = digits - 1; i >= 0; i--) {
            // Higher digits are dropped, so 12345 with 3 digits gives {3, 4, 5}. Negative values
            // give negative digits.
            bytes[i] = (byte) (value % 10);
            value /= 10;
        }
        return bytes;
    }
}
