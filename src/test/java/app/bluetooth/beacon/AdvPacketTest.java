/*
 * Builds advertisement byte arrays and checks that AdvPacket.parse and the packet subclasses read
 * address, IDs, flags, battery fields and license from them. It also checks that unsupported
 * lengths, type bytes and null input are rejected. packet() lays down brand ID, product ID and the
 * six-byte address, either raw or XORed byte by byte with 0xAD. extended() builds on packet(), and
 * DevMngTest reuses extended() and MAC_TEXT to feed a scan result.
 */
package app.bluetooth.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class AdvPacketTest {
    /**
     * Every built packet carries this address, and MAC_TEXT is the text every getAddress assertion
     * expects.
     */
    public static final byte[] MAC = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    public static final String MAC_TEXT = "12:34:56:78:9A:BC";

    /** A packet of size bytes: brand ID 0x0001, product ID size, the MAC at macAt (masked or not). */
    public static byte[] packet(int size, int macAt, boolean masked) {
        byte[] b = new byte[size];
        b[0] = 0x01;
        // The product ID is the packet length, so a 27-byte packet reports 27; the cast keeps only
        // the low eight bits.
        b[2] = (byte) size;
        for (int i = 0; i < 6; i++) {
            // Masked and raw forms of the address both parse to MAC_TEXT, so each packet class
            // undoes the mask where it expects one; macAt plus 6 must not exceed size.
            b[macAt + i] = (byte) (masked ? MAC[i] ^ 0xAD : MAC[i]);
        }
        return b;
    }

    /** The 27-byte extended packet: flags at 4, masked MAC at 5, a 16-byte license at 11. */
    public static byte[] extended(String license) {
        byte[] b = packet(27, 5, true);
        b[4] = 0b101;
        byte[] n = license.getBytes(StandardCharsets.UTF_8);
        // The license field spans bytes 11 to 26, so more than 16 bytes throws
        // ArrayIndexOutOfBoundsException; shorter text leaves zero padding that getLicense does
        // not return.
        System.arraycopy(n, 0, b, 11, n.length);
        return b;
    }

    @Test
    public void extendedPacketParsesFromBytes() {
        AdvPacket p = AdvPacket.parse(extended("Glasses"));
        assertTrue(p instanceof ExtendedAdvPacket);
        ExtendedAdvPacket e = (ExtendedAdvPacket) p;
        assertEquals(MAC_TEXT, e.getAddress());
        assertEquals("Glasses", e.getLicense());
        assertEquals(1, e.getBrandId());
        assertEquals(0, e.getHighBrandId());
        assertEquals(27, e.getProductId());
        assertEquals(1, e.getIcType());
        assertTrue(e.isConnected());
    }

    @Test
    public void otherPacketTypesParseTheirFields() {
        assertEquals(MAC_TEXT, new ShortAdvPacket(packet(10, 4, true)).getAddress());

        byte[] s = packet(14, 4, false);
        s[10] = 0x05;
        s[11] = (byte) 0xE4;
        s[12] = 0x32;
        s[13] = (byte) 0x85;
        StandardAdvPacket std = new StandardAdvPacket(s);
        assertEquals(MAC_TEXT, std.getAddress());
        assertTrue(std.isActive());
        assertTrue(std.isConnected());
        assertTrue(std.isLeftCharging());
        assertEquals(100, std.getLeftLevel());
        assertFalse(std.isRightCharging());
        assertEquals(50, std.getRightLevel());
        assertTrue(std.isCaseCharging());
        assertEquals(5, std.getCaseLevel());
        assertFalse(std.isUseCustomSppUuid());

        byte[] c = packet(14, 4, true);
        c[10] = 0x11;
        c[11] = 1;
        c[12] = 2;
        c[13] = 3;
        SecondaryAdvPacket sec = new SecondaryAdvPacket(c);
        assertEquals(MAC_TEXT, sec.getAddress());
        assertTrue(sec.isActive());
        assertTrue(sec.isUseCustomSppUuid());
        assertFalse(sec.isConnected());
        // Bytes 11 to 13 are read low byte first, so 1, 2 and 3 give 0x030201, and the high brand
        // ID is byte 13 alone.
        assertEquals(0x030201, sec.getBrandId());
        assertEquals(3, sec.getHighBrandId());
        // 0x81 has its sign bit set; the expected 0x030281 shows the byte is taken unsigned rather
        // than sign-extended.
        c[11] = (byte) 0x81;
        assertEquals(0x030281, new SecondaryAdvPacket(c).getBrandId());
    }

    @Test
    public void onlySupportedLengthsAndTypesAreValid() {
        // A 13-byte array is valid only with a supported type in byte 0: 0x32 is type 2 and 0x33
        // is rejected; length 12 and null are invalid, and parse returns null instead of throwing.
        byte[] t2 = new byte[13];
        t2[0] = 0x32;
        assertTrue(AdvPacket.isValid(t2));
        assertEquals(2, AdvPacket.getType(t2));
        t2[0] = 0x33;
        assertFalse(AdvPacket.isValid(t2));
        assertTrue(AdvPacket.isValid(new byte[8]));
        assertEquals(1, AdvPacket.getType(new byte[27]));
        assertFalse(AdvPacket.isValid(new byte[12]));
        assertFalse(AdvPacket.isValid(null));
        assertNull(AdvPacket.parse(new byte[12]));
        assertNull(AddressUtils.formatMac(new byte[5]));
    }
}
