/*
 * Static byte-array helpers for packets: reading big-endian numbers, reversing, trimming at the
 * first zero byte and splitting an int into four bytes.
 */
package util;

/**
 * Byte array helpers for packet parsing and building.
 */
public class ByteUtils {

    /**
     * Reads the bytes as one big-endian unsigned number.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Each step shifts in the next byte; for example, {0x01, 0x02} gives 258. Past four
            // bytes the earliest ones shift out, and a four-byte value with its top bit set comes
            // out negative.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * Returns a copy in reverse order; the argument is left as it is.
     */
    public static byte[] reverse(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    /**
     * Returns the bytes before the first zero byte, or all of them when there is none.
     */
    public static byte[] decode(byte[] bytes) {
        int end = 0;
        // For {5, 0, 7} end stops at 1 and one byte is returned; an empty array gives an empty
        // result.
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        byte[] result = new byte[end];
        System.arraycopy(bytes, 0, result, 0, end);
        return result;
    }

    /**
     * The four bytes of the value, high byte first.
     */
    public static byte[] intToBytes(int value) {
        // The casts keep the low 8 bits of each shift, so 258 becomes {0, 0, 1, 2}. For four bytes
        // this is the inverse of toInt.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
