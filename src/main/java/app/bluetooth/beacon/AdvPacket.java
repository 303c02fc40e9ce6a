/*
 * Decodes advertisement payloads into packet objects. parse accepts only what isValid allows, then
 * picks a subclass by type and length: 8 bytes gives ShortAdvPacket, 27 gives ExtendedAdvPacket,
 * other type 1 gives StandardAdvPacket and type 2 gives SecondaryAdvPacket. The constructor wraps
 * the bytes in a little-endian buffer and consumes the first four as brand and product IDs. That
 * leaves the buffer positioned for each subclass constructor to continue reading.
 */
package app.bluetooth.beacon;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import util.ByteUtils;

public class AdvPacket {
    private final byte[] rawBytes;
    /**
     * The buffer's read position is the shared parsing cursor: each subclass constructor continues
     * from where super stopped, so the order of its get calls fixes the byte layout.
     */
    protected ByteBuffer buffer;
    protected String license; // license
    protected int icType; // 芯片类型
    private final int version; // 协议版本
    private final int productId; // 产品 ID
    protected int brandId = 0x0000; // 品牌 ID


    public int getHighBrandId() {
        // Nonzero only when brandId holds more than 16 bits, as SecondaryAdvPacket's three-byte
        // brand ID can.
        return getBrandId() >> 16;
    }

    public int getVersion() {
        return this.version;
    }

    public int getBrandId() {
        return this.brandId;
    }

    public int getIcType() {
        return icType;
    }

    public String getLicense() {
        return this.license;
    }

    public int getProductId() {
        return this.productId;
    }


    public AdvPacket(byte[] bytes) {
        this.rawBytes = bytes;
        this.buffer = ByteBuffer.wrap(this.rawBytes).order(ByteOrder.LITTLE_ENDIAN);
        // Always 1 here, and ScannedDevice checks it before it reads battery levels.
        this.version = 1;
        this.brandId = ByteUtils.toInt(ByteUtils.reverse(new byte[] {buffer.get(), buffer.get()}));
        this.productId = ByteUtils.toInt(ByteUtils.reverse(new byte[] { buffer.get(), buffer.get()}));
        // Of the accepted lengths 8, 13 and 27, only 27 carries a license: bytes 11-26, after the
        // flags and MAC. Other packets keep a null license.
        if (bytes.length >= 16) {
            byte[] remain = new byte[16]; // 16 字节的 license
            System.arraycopy(bytes, bytes.length - 16, remain, 0, 16);
            this.license = new String(ByteUtils.decode(remain));
        }

    }

    public static AdvPacket parse(byte[] bytes) {
        if (AdvPacket.isValid(bytes)) {
            int type = getType(bytes);
            // Subclass constructors read with relative get calls, so running past the end of the
            // array throws, and parse turns that into null.
            try {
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
        // The type is the low four bits of the first byte, so 0x21 gives 1 and 0x32 gives 2;
        // lengths 8 and 27 are forced to 1 whatever that byte holds.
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
        // Any 8- or 27-byte array passes, because getType forces those lengths to type 1, while a
        // 13-byte array needs type 1 or 2; null is rejected before getType can index it.
        return bytes != null && (bytes.length == 13 && getType(bytes) == 1
                || bytes.length == 13 && getType(bytes) == 2
                || bytes.length == 8 && getType(bytes) == 1
                || bytes.length == 27 && getType(bytes) == 1);
    }
}
