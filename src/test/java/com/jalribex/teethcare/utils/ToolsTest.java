package com.jalribex.teethcare.utils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ToolsTest {
    // Advertisement AD structures (length, type, data) one after another, then zero padding.
    private static byte[] record(int padding, Object... typeAndData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < typeAndData.length; i += 2) {
            byte[] data = typeAndData[i + 1] instanceof String
                    ? ((String) typeAndData[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) typeAndData[i + 1];
            // The length byte counts the type byte as well, hence the + 1.
            out.write(data.length + 1);
            out.write((Integer) typeAndData[i]);
            out.write(data, 0, data.length);
        }
        // A zero length byte ends the structures, so a name placed after it must not be found.
        out.write(new byte[padding], 0, padding);
        return out.toByteArray();
    }

    @Test
    public void decodeDeviceNameReadsTheLocalNameFromAdStructures() {
        byte[] flags = {0x06};
        assertEquals("TB1741", Tools.decodeDeviceName(record(20, 0x01, flags, 0x09, "TB1741")));
        // the complete name wins over a shortened one that comes first; a shortened one alone counts
        assertEquals("TB1741 Kid", Tools.decodeDeviceName(record(0, 0x01, flags, 0x08, "TB17", 0x09, "TB1741 Kid")));
        // A shortened name counts even when other data follows it.
        assertEquals("TB17", Tools.decodeDeviceName(record(5, 0x08, "TB17", 0xFF, new byte[]{0x59, 0x00, 1})));
        // no name, a name after the zero padding, a name running past the end: none
        assertNull(Tools.decodeDeviceName(record(10, 0x01, flags, 0x03, new byte[]{0x0F, 0x18})));
        assertNull(Tools.decodeDeviceName(new byte[]{2, 0x01, 0x06, 0, 4, 0x09, 'T', 'B', '1'}));
        // The length 7 claims six data bytes, but only four follow.
        assertNull(Tools.decodeDeviceName(new byte[]{2, 0x01, 0x06, 7, 0x09, 'T', 'B', '1', '7'}));
        assertNull(Tools.decodeDeviceName(null));
    }
}
