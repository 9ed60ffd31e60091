/*
 * Converts numbers to and from big-endian byte arrays, and pads or cuts byte arrays to the fixed
 * field sizes the device frames use.
 */
package com.renledex.xiangshui.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Big-endian conversions for the device frames.
 */
public class ByteUtils {

    /** the text's bytes, null for null */
    public static byte[] str2Byte(String str) {
        return str == null ? null : str.getBytes(Charset.forName("UTF-8"));
    }

    public static byte[] short2byte(short v) {
        // High byte first: 0x1234 gives {0x12, 0x34}.
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    public static byte[] int2byte(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static short byte2short(byte[] b, int off) {
        // & 0xff stops sign extension: {0x12, 0x80} gives 0x1280, not a negative middle value. The
        // caller must leave at least 2 bytes from off, and 4 for byte2Int.
        return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
    }

    public static int byte2Int(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /** padded with zeros or cut to 14 bytes (device ids) */
    public static byte[] to14Bytes(byte[] b) {
        return toBytes(b, 14);
    }

    public static byte[] to32Bytes(byte[] b) {
        return toBytes(b, 32);
    }

    public static byte[] to64Bytes(byte[] b) {
        return toBytes(b, 64);
    }

    private static byte[] toBytes(byte[] b, int len) {
        // Arrays.copyOf fills with zeros or truncates. A 3-byte id becomes 14 bytes with 11 zeros,
        // and a 20-byte one keeps its first 14. Null gives all zeros.
        return b == null ? new byte[len] : Arrays.copyOf(b, len);
    }
}
