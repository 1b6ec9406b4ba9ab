/*
 * Packs ints into two or four bytes and reads them back, least significant byte first.
 */
package com.albeto.android.common.util;

/**
 * Little-endian conversions for the packet header and body fields.
 */
public class LEByteUtils {

    public static byte[] to2Bytes(int value) {
        // Keeps only the low 16 bits: 0x12345 gives {0x45, 0x23}.
        return new byte[] {
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF)
        };
    }

    public static byte[] toBytes(int value) {
        return new byte[] {
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }

    // unsigned: 0..65535 (command codes above 32767 stay positive)
    public static int toIntFrom2Bytes(byte[] data, int offset) {
        // {0x01, 0x80} reads as 0x8001 = 32769; offset + 1 must lie inside the array.
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    // signed 4-byte int
    public static int toInt(byte[] data, int offset) {
        // The top byte is not masked, so its sign fills the high bits: four 0xFF bytes give -1.
        return (data[offset] & 0xFF)
                | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16)
                | (data[offset + 3] << 24);
    }
}
