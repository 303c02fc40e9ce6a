/*
 * Reads one bit of a byte by shifting right by index and masking with 1.
 */
package app.bluetooth.beacon;

/**
 * Single bits of a byte.
 */
public class BitUtils {

    /**
     * The bit at index (0 = lowest) of value, as 0 or 1.
     */
    public static int bit(byte value, int index) {
        return (value >> index) & 1;
    }
}
