package app.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.b;

/**
 * Handles calls arriving on a method channel and sends calls back with a reply callback.
 */
public interface ChannelHandler {

    void onMethodCall(MethodCall call, MethodChannel.Result result);

    void invokeMethod(String method, b.e_2<String> callback);
}
