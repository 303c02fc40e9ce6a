/*
 * Sends data from native code to Dart on the binary message channel CHANNEL. Strings take the same
 * path after UTF-8 encoding. Instances come only from create, which wraps the messenger with the
 * binary codec.
 */
package app.bridge;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryCodec;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The binary data channel to Dart: raw bytes as they are, strings as UTF-8.
 */
public final class EventBridge {
    public static final String CHANNEL = "app/data";
    private final BasicMessageChannel<ByteBuffer> channel;

    private EventBridge(BasicMessageChannel<ByteBuffer> channel) {
        this.channel = channel;
    }

    public static EventBridge create(BinaryMessenger messenger) {
        return new EventBridge(new BasicMessageChannel<>(messenger, CHANNEL, BinaryCodec.INSTANCE));
    }

    public void sendData(byte[] data) {
        // The buffer is direct and exactly the data's length.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        // The flip sets position to 0 and limit to the data length. Without it the buffer would be
        // sent with nothing left to read.
        buffer.flip();
        channel.send(buffer);
    }

    public void sendData(String data) {
        sendData(data.getBytes(StandardCharsets.UTF_8));
    }
}
