/*
 * Turns exactly six bytes into upper-case, colon-separated hex, printing each byte unsigned (0xAD
 * prints as AD); null or any other length gives null.
 */
package app.bluetooth.beacon;

public class AddressUtils {
    public static String formatMac(byte[] macBytes) {
        if (macBytes == null || macBytes.length != 6) return null;
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                macBytes[0], macBytes[1], macBytes[2], macBytes[3], macBytes[4], macBytes[5]);
    }
}
