/*
 * Wraps the string message channel in both directions. create registers the handler's onMessage
 * for messages from Dart before it returns the instance. send pushes a native string to Dart.
 */
package app.bridge;

import app.channel.ChannelHandler;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StringCodec;

/**
 * The string message channel: messages from Dart go to the handler's onMessage, and send
 * carries native messages to Dart.
 */
public final class EventMessenger {
    public static final String CHANNEL = "app/message";
    private final BasicMessageChannel<String> channel;

    private EventMessenger(BasicMessageChannel<String> channel) {
        this.channel = channel;
    }

    public static EventMessenger create(BinaryMessenger messenger, ChannelHandler handler) {
        BasicMessageChannel<String> channel = new BasicMessageChannel<>(messenger, CHANNEL, StringCodec.INSTANCE);
        channel.setMessageHandler(handler::onMessage);
        return new EventMessenger(channel);
    }

    /**
     * reply receives whatever the Dart side answers to this message.
     */
    public void send(String message, BasicMessageChannel.Reply<String> reply) {
        channel.send(message, reply);
    }
}
