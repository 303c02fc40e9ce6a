/*
 * Declares the callback through which a source hands back one int result.
 */
package callbacks;

/**
 * A source that answers with one int.
 */
public interface IntResultSource {

    interface Callback {
        void onResult(int result);
    }
}
