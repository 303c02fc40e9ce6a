// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns messages of one type into bytes and back. */
public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
