package app.channel;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles calls arriving on the method channel and messages arriving on the message channel; each
 * is answered through its result or reply callback.
 */
public interface ChannelHandler {

    void onMethodCall(MethodCall call, MethodChannel.Result result);

    void onMessage(String message, BasicMessageChannel.Reply<String> reply);
}
