/*
 * Reads six masked MAC bytes right after the four-byte base header, XORs each with 173 and formats
 * them into address; it reads no flags.
 */
package app.bluetooth.beacon;

/**
 *  8字节短广播包
 */
public class ShortAdvPacket extends TypedAdvPacket {

    public ShortAdvPacket(byte[] bytes) {
        super(bytes);
        byte[] macBytes = new byte[6];
        this.buffer.get(macBytes);
        unmask(macBytes);
        this.address = AddressUtils.formatMac(macBytes);
    }

    private void unmask(byte[] maskBits) {
        for(int i = 0; i < maskBits.length; ++i) {
            int value = maskBits[i];
            maskBits[i] = (byte) (value ^ 173);
        }

    }
}
