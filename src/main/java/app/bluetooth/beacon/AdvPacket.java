package app.bluetooth.beacon;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import util.ByteUtils;

public class AdvPacket {
    private final byte[] rawBytes;
    protected ByteBuffer buffer;
    protected String deviceName; // 设备名
    protected int extFlag; // 扩展广播的扩展标志字段
    private final int version; // 协议版本
    private final int length; // 包长
    protected int header = 0x0000; // 包头


    public int getHighHeader() {
        // Nonzero only when header holds more than 16 bits, as SecondaryAdvPacket's three-byte
        // header can.
        return getHeader() >> 16;
    }

    public int getVersion() {
        return this.version;
    }

    public int getHeader() {
        return this.header;
    }

    public int getExtFlag() {
        return extFlag;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public int getLength() {
        return this.length;
    }


    public AdvPacket(byte[] bytes) {
        this.rawBytes = bytes;
        this.buffer = ByteBuffer.wrap(this.rawBytes).order(ByteOrder.LITTLE_ENDIAN);
        this.version = 1;
        // Bytes 0-3 are consumed here, so subclass reads start at offset 4.
        this.header = ByteUtils.toInt(ByteUtils.reverse(new byte[] {buffer.get(), buffer.get()}));
        this.length = ByteUtils.toInt(ByteUtils.reverse(new byte[] { buffer.get(), buffer.get()}));
        // Of the accepted lengths 8, 13 and 27, only 27 carries a name: bytes 11-26, after the
        // flags and MAC. Other packets keep a null name.
        if (bytes.length >= 16) {
            byte[] remain = new byte[16]; // 16 字节的设备名
            System.arraycopy(bytes, bytes.length - 16, remain, 0, 16);
            this.deviceName = new String(ByteUtils.decode(remain));
        }

    }

    public static AdvPacket parse(byte[] bytes) {
        if (AdvPacket.isValid(bytes)) {
            int type = getType(bytes);
            try {
                // Length checks come first, so a 13-byte type 1 packet falls through to
                // StandardAdvPacket.
                if (type == 1 && bytes.length == 8) {
                    return new ShortAdvPacket(bytes);
                } else if (type == 1 && bytes.length == 27) {
                    return new ExtendedAdvPacket(bytes);
                } else if (type == 1) {
                    return new StandardAdvPacket(bytes);
                } else if (type == 2) {
                    return new SecondaryAdvPacket(bytes);
                }
            } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
                return null;
            }
        }
        return null;
    }

    public static int getType(byte[] bytes) {
        // Low nibble of the first byte; for example, 0x32 gives 2. Lengths 8 and 27 always report
        // 1.
        int type = bytes[0] & 15;
        int len = bytes.length;
        if (len == 8 || len == 27) {
            type = 1;
        }
        return type;
    }

    /**
     * 是否为目前支持的有效广播包
     */
    public static boolean isValid(byte[] bytes) {
        // Null or any other length is rejected. 8- and 27-byte packets pass because getType forces
        // type 1.
        return bytes != null && (bytes.length == 13 && getType(bytes) == 1
                || bytes.length == 13 && getType(bytes) == 2
                || bytes.length == 8 && getType(bytes) == 1
                || bytes.length == 27 && getType(bytes) == 1);
    }
}
