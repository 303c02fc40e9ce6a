/*
 * Binds a ChannelHandler to the method channel named by CHANNEL. The channel uses the JSON method
 * codec, so arguments from Dart arrive as JSON values and every call is passed to onMethodCall.
 */
package app.bridge;

import app.channel.ChannelHandler;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;

/**
 * Puts a ChannelHandler on the method channel: every call from Dart reaches onMethodCall.
 */
public final class ChannelRegistrar {
    /**
     * Dart must open a channel with this same name and the JSON codec, or its calls never reach
     * the handler.
     */
    public static final String CHANNEL = "app/method";

    private ChannelRegistrar() {
    }

    public static void register(BinaryMessenger messenger, ChannelHandler handler) {
        new MethodChannel(messenger, CHANNEL, JSONMethodCodec.INSTANCE).setMethodCallHandler(handler::onMethodCall);
    }
}
