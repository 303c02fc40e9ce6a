/*
 * Decodes the 27-byte type 1 packet: after the base header it reads one flags byte, then six
 * masked MAC bytes, which it unmasks and formats into address.
 */
package app.bluetooth.beacon;

public class ExtendedAdvPacket extends TypedAdvPacket {

    public ExtendedAdvPacket(byte[] bytes) {
        super(bytes);
        byte flags = this.buffer.get();
        // kind is the raw bit 0, so a set bit makes isConnected true.
        this.kind = BitUtils.bit(flags, 0); // 获取flags的0位
        boolean hasExtFlag = BitUtils.bit(flags, 2) == 1;//是否有扩展flag
        if (BitUtils.bit(flags, 1) == 1) {
            this.icType = 0;
        }
        // icType ends as 1 exactly when flags bit 2 is set; otherwise it stays 0.
        if (hasExtFlag) {
            this.icType = 1;
        }
        byte[] macBytes = new byte[6];
        this.buffer.get(macBytes);
        unmask(macBytes);
        this.address = AddressUtils.formatMac(macBytes);
    }

    /**
     * XORs each byte with 173 in place, so applying it twice gives back the input.
     */
    private void unmask(byte[] maskBits) {
        for(int i = 0; i < maskBits.length; ++i) {
            int value = maskBits[i];
            maskBits[i] = (byte) (value ^ 173);
        }

    }
}
