package callbacks;

import io.flutter.plugin.common.k_2;

/**
 * Forwards boolean callback from callback interface to Flutter result.
 */
public final class BoolCallbackForwarder implements BoolResultSource.Callback {
    public final k_2.d_2 result;

    /**
     * Holds the result given here for every later onResult call.
     */
    public BoolCallbackForwarder(k_2.d_2 result) {
        this.result = result;
    }

    @Override
    public final void onResult(boolean sdkResult) {
        // The boolean is passed on unchanged, one call per onResult.
        result.b(sdkResult);
    }
}
