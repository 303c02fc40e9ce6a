/*
 * Holds a path request record and converts it to and from the big-endian byte layout described
 * below. parse reads a byte array into a new instance, and toBytes writes one back, with the path
 * stored as a list of 32-bit ints. repeatTimes is not part of the layout; it keeps its default of
 * 3 after parsing and changes only through its setter.
 */
package filetree;

import util.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径数据。
 * <p>
 * 数据结构：<br/>
 * type(1byte)，readNum(1byte)，startIndex(2bytes)，devHandler(4bytes)，path长度(2bytes)，path(N字节)
 * </p>
 */
public class PathData {

    private byte type;
    private byte readNum;
    private short startIndex;
    private int devHandler;
    private List<Integer> path;
    private int repeatTimes;

    /**
     * The defaults describe a one-entry path holding 0, so a fresh instance serializes to 14
     * bytes.
     */
    public PathData() {
        type = 0;
        readNum = 10;
        startIndex = 1;
        devHandler = 0;
        path = new ArrayList<>();
        repeatTimes = 3;

        path.add(0);
    }

    public static PathData parse(byte[] buf)
            throws NullPointerException, IllegalArgumentException {
        if (buf == null) {
            throw new NullPointerException("param is null.");
        }
        // 14 bytes is the 10-byte header plus one 4-byte path entry; shorter input is rejected
        // with an empty message.
        if (buf.length < 14) {
            throw new IllegalArgumentException("");
        }

        ByteBuffer bytebuf = ByteBuffer.wrap(buf);
        bytebuf.order(ByteOrder.BIG_ENDIAN);

        PathData pd = new PathData();
        pd.type = bytebuf.get();

        pd.readNum = bytebuf.get();

        pd.startIndex = bytebuf.getShort();

        pd.devHandler = bytebuf.getInt();

        List<Integer> path = new ArrayList<>();
        // The length field counts bytes, so each step reads one int per 4 bytes: len 8 reads two
        // entries, len 6 also reads two, and a length past the buffer end raises
        // BufferUnderflowException.
        short len = bytebuf.getShort();
        for (int i = 0; i < len; i += 4) {
            path.add(bytebuf.getInt());
        }
        pd.path = path;

        return pd;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public byte getType() {
        return type;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public byte[] toBytes() {
        if (path == null) {
            return null;
        }

        int len = path.size() * 4;
        byte[] result = new byte[10 + len];

        result[0] = type;

        result[1] = readNum;

        result[2] = (byte) ((startIndex >> 8) & 0xff);
        result[3] = (byte) (startIndex & 0x00ff);

        byte[] temp = ByteUtils.intToBytes(devHandler);
        System.arraycopy(temp, 0, result, 4, temp.length);
        // The length is written as the path's byte count, matching what parse expects; a 3-entry
        // path gives 12, stored as 0x00 0x0C.
        result[8] = (byte) ((len >> 8) & 0xff);
        result[9] = (byte) (len & 0x00ff);

        int size = 10;
        for (Integer item : path) {
            temp = ByteUtils.intToBytes(item);
            System.arraycopy(temp, 0, result, size, temp.length);
            size += temp.length;
        }

        return result;
    }

    @Override
    public String toString() {
        return "PathData{" +
                "type=" + type +
                ", readNum=" + readNum +
                ", startIndex=" + startIndex +
                ", devHandler=" + devHandler +
                ", path=" + path +
                ", repeatTimes=" + repeatTimes +
                '}';
    }
}
