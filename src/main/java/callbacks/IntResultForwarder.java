package callbacks;

import io.flutter.plugin.common.k_2;

/**
 * Forwards int result from callback interface to Flutter result.
 */
public final class IntResultForwarder implements IntResultSource.Callback {
    public final k_2.d_2 result;

    /**
     * Holds the result given here for every later onResult call.
     */
    public IntResultForwarder(k_2.d_2 result) {
        this.result = result;
    }

    @Override
    public final void onResult(int sdkResult) {
        // The int is passed on unchanged, one call per onResult.
        result.b(sdkResult);
    }
}
