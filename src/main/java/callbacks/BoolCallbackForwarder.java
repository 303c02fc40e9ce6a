package callbacks;

import io.flutter.plugin.common.MethodChannel;

/**
 * Forwards boolean callback from callback interface to Flutter result.
 */
public final class BoolCallbackForwarder implements BoolResultSource.Callback {
    public final MethodChannel.Result result;

    /**
     * Holds the result given here for every later onResult call.
     */
    public BoolCallbackForwarder(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onResult(boolean sdkResult) {
        // The boolean is passed on unchanged, one call per onResult.
        result.success(sdkResult);
    }
}
