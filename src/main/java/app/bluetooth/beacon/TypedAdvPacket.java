package app.bluetooth.beacon;

/**
 * 区分广播包是二代或是一代
 */
public abstract class TypedAdvPacket extends AdvPacket {
    /**
     * isConnected needs kind 1. Subclasses take kind from flags bits 2-3 or from bit 0.
     */
    protected int kind; // 类型：一代或二代协议
    protected String address; // mac地址
    protected boolean active; // 是否启动链接模式
    /**
     * Set only by SecondaryAdvPacket; other packet types always report false.
     */
    protected boolean useCustomSppUuid; // 是否使用自定义 SPP UUID

    public TypedAdvPacket(byte[] bytes) {
        super(bytes);
    }

    public boolean isConnected() {
        return this.kind == 1;
    }

    // 广播设备名是否激活或可连接
    public boolean isActive() {
        return this.active;
    }

    // 是否使用自定义 SPP UUID
    public boolean isUseCustomSppUuid() {
        return this.useCustomSppUuid;
    }

    public String getAddress() {
        return this.address;
    }
}
