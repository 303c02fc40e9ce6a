package callbacks;

import io.flutter.plugin.common.MethodChannel;

/**
 * Forwards int callback from callback interface to Flutter result.
 */
public final class IntCallbackForwarder implements DualResultSource.IntCallback {
    public final MethodChannel.Result result;

    /**
     * Holds the result given here for every later onResult call.
     */
    public IntCallbackForwarder(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onResult(int sdkResult) {
        // The int is passed on unchanged, one call per onResult.
        result.success(sdkResult);
    }
}
