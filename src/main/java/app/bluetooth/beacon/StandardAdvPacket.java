/*
 * After the base header, reads six MAC bytes, a flags byte and three battery bytes for the left
 * earbud, the right earbud and the case.
 */
package app.bluetooth.beacon;

/**
 *  区分二代、一代协议的普通广播包0x01
 */
public class StandardAdvPacket extends TypedAdvPacket {


    protected int rightLevel; // 右耳电量
    protected int leftLevel; // 左耳电量
    protected int caseLevel; // 仓电量
    protected boolean leftCharging; // 左耳充电标志
    protected boolean rightCharging; // 右耳充电标志
    protected boolean caseCharging; // 仓充电标志


    public int getCaseLevel() {
        return this.caseLevel;
    }

    public int getLeftLevel() {
        return this.leftLevel;
    }

    public int getRightLevel() {
        return this.rightLevel;
    }

    public boolean isCaseCharging() {
        return caseCharging;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public StandardAdvPacket(byte[] bytes) {
        super(bytes);
        // 获取mac地址
        byte[] macBytes = new byte[6];
        this.buffer.get(macBytes);
        this.address = AddressUtils.formatMac(macBytes);
        // 获取标志位
        byte flags = this.buffer.get();
        this.active = BitUtils.bit(flags, 0) == 1; // 获取flags的0位
        // This takes bits 2-3 of flags, and the & 3 discards the sign extension: 0x85 gives kind 1
        // and active true.
        this.kind = flags >> 2 & 3; //类型控制
        // In each battery byte, bit 7 is the charging flag and the low seven bits are the level,
        // so 0xE4 means charging at 100 and 0x32 means not charging at 50.
        byte left = this.buffer.get();
        this.leftCharging = BitUtils.bit(left, 7) == 1;
        this.leftLevel = left & 127;
        byte right = this.buffer.get();
        this.rightCharging = BitUtils.bit(right, 7) == 1;
        this.rightLevel = right & 127;
        byte miniBox = this.buffer.get();
        this.caseCharging = BitUtils.bit(miniBox, 7) == 1;
        this.caseLevel = miniBox & 127;
    }

}
