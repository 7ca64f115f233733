package com.jieli.bluetooth.utils;

/**
 * Hex and integer conversions. Every multi-byte number of the protocol is big-endian.
 */
public class CHexConver {

    /**
     * @return "0A 1B FF" style text of the first len bytes
     */
    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static int bytesToInt(byte[] data) {
        int value = 0;
        if (data != null) {
            for (int i = 0; i < data.length && i < 4; i++) {
                value = (value << 8) | (data[i] & 0xff);
            }
        }
        return value;
    }

    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    public static byte[] intToBigBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
