// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Carries binary messages between native code and the Dart side, by channel name. */
public interface BinaryMessenger {

    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** A null handler removes the handler of that channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        /** A null reply means no answer (for a method call: not implemented). */
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
