package app.channel;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles calls arriving on a method channel and sends calls back with a reply callback.
 */
public interface ChannelHandler {

    void onMethodCall(MethodCall call, MethodChannel.Result result);

    void invokeMethod(String method, BasicMessageChannel.Reply<String> callback);
}
