// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StringCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Dart-side door of one engine: a run or test sends messages and method calls on named
 * channels as Dart would, and reads, in order, every reply and every message native code sent.
 * Dart registers no handlers here, so native sends are answered with null, later on the main
 * looper, as Flutter answers a channel nobody listens to.
 */
public final class DartSide {
    private final DartExecutor executor;
    private final List<Packet> log = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DartSide(DartExecutor executor) {
        this.executor = executor;
    }

    public static DartSide of(FlutterEngine engine) {
        return engine.getDartExecutor().dartSide;
    }

    /** The entrypoint function Dart runs, or null while Dart is not running. */
    public String entrypoint() {
        DartExecutor.DartEntrypoint entrypoint = executor.getEntrypoint();
        return entrypoint == null ? null : entrypoint.dartEntrypointFunctionName;
    }

    /** The last route native code set on flutter/navigation, or null. */
    public String initialRoute() {
        String route = null;
        for (Packet packet : log()) {
            if (!packet.reply && "flutter/navigation".equals(packet.channel)) {
                MethodCall call = JSONMethodCodec.INSTANCE.decodeMethodCall(ByteBuffer.wrap(packet.bytes()));
                if ("setInitialRoute".equals(call.method)) {
                    route = (String) call.arguments;
                }
            }
        }
        return route;
    }

    /** Every reply and every native message so far, in the order they reached Dart. */
    public List<Packet> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The texts of the messages native code sent on one channel. */
    public List<String> messages(String channel) {
        List<String> texts = new ArrayList<>();
        for (Packet packet : log()) {
            if (!packet.reply && packet.channel.equals(channel)) {
                texts.add(packet.text());
            }
        }
        return texts;
    }

    public Packet sendString(String channel, String message) {
        return send(channel, message == null ? null : message.getBytes(StandardCharsets.UTF_8));
    }

    /** Arguments are JSON values: String, Integer, Boolean, JSONObject, JSONArray or null. */
    public Packet invokeMethod(String channel, String method, Object arguments) {
        ByteBuffer call = JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        return send(channel, bytesOf(call));
    }

    /**
     * Delivers a message to the native handler of the channel on the calling thread. The returned
     * packet fills in when native code answers; with no handler the answer is null at once.
     */
    public Packet send(String channel, byte[] message) {
        final Packet answer = new Packet(channel, true);
        final AtomicBoolean answered = new AtomicBoolean();
        BinaryMessenger.BinaryReply reply = bytes -> {
            if (answered.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            answer.arrive(bytes == null ? null : bytesOf(bytes));
            add(answer);
        };
        BinaryMessenger.BinaryMessageHandler handler = executor.handlerOf(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message == null ? null : ByteBuffer.wrap(message), reply);
        }
        return answer;
    }

    void receive(String channel, ByteBuffer message, BinaryMessenger.BinaryReply callback) {
        Packet packet = new Packet(channel, false);
        packet.arrive(message == null ? null : bytesOf(message));
        add(packet);
        if (callback != null) {
            mainHandler.post(() -> callback.reply(null));
        }
    }

    private void add(Packet packet) {
        synchronized (log) {
            log.add(packet);
        }
    }

    private static byte[] bytesOf(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /** One message native code sent to Dart, or native code's reply to one Dart sent. */
    public static final class Packet {
        public final String channel;
        /** True for a reply to a message from Dart, false for a message from native code. */
        public final boolean reply;
        private volatile byte[] data;
        private volatile boolean arrived;

        Packet(String channel, boolean reply) {
            this.channel = channel;
            this.reply = reply;
        }

        void arrive(byte[] bytes) {
            data = bytes;
            arrived = true;
        }

        /** False while a reply has not come. */
        public boolean arrived() {
            return arrived;
        }

        public byte[] bytes() {
            return data;
        }

        /** The bytes read as UTF-8, or null. */
        public String text() {
            return data == null ? null : StringCodec.INSTANCE.decodeMessage(ByteBuffer.wrap(data));
        }

        @Override
        public String toString() {
            String body;
            if (!arrived) {
                body = "(no reply yet)";
            } else if (data == null) {
                body = "null";
            } else if (text().indexOf('\uFFFD') < 0 && text().chars().allMatch(c -> c >= ' ' || c == '\n' || c == '\t')) {
                body = text();
            } else {
                body = "<" + data.length + " bytes>";
            }
            return (reply ? "reply on " : "message on ") + channel + ": " + body;
        }
    }
}
