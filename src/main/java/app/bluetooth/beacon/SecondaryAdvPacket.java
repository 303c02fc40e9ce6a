package app.bluetooth.beacon;

public class SecondaryAdvPacket extends TypedAdvPacket {
    public SecondaryAdvPacket(byte[] bytes) {
        super(bytes);
        // 获取mac地址
        byte[] macBytes = new byte[6];
        this.buffer.get(macBytes);
        // Unmasked in place before formatting; the flags follow at offset 10.
        unmask(macBytes);
        this.address = AddressUtils.formatMac(macBytes);
        // 获取标志位
        byte flags = this.buffer.get();
        this.active = BitUtils.bit(flags, 0) == 1; // 获取flags的0位
        this.kind = flags >> 2 & 3; //类型控制
        this.useCustomSppUuid = BitUtils.bit(flags, 4) == 1; // 获取flags的4位
        // Replaces the base brand ID with three bytes, low byte first: 01 02 03 gives 0x030201.
        this.brandId = (this.buffer.get() & 0xFF) | (this.buffer.get() & 0xFF) << 8 | (this.buffer.get() & 0xFF) << 16;
    }

    private void unmask(byte[] maskBits) {
        for(int i = 0; i < maskBits.length; ++i) {
            int value = maskBits[i];
            maskBits[i] = (byte) (value ^ 173);
        }

    }
}
