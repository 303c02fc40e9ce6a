package callbacks;

import io.flutter.plugin.common.MethodChannel;

/**
 * Forwards int result from callback interface to Flutter result.
 */
public final class IntResultForwarder implements IntResultSource.Callback {
    public final MethodChannel.Result result;

    /**
     * Holds the result given here for every later onResult call.
     */
    public IntResultForwarder(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onResult(int sdkResult) {
        // The int is passed on unchanged, one call per onResult.
        result.success(sdkResult);
    }
}
