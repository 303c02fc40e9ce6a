/*
 * Declares the callback through which a source hands back one boolean result.
 */
package callbacks;

/**
 * A source that answers with one boolean.
 */
public interface BoolResultSource {

    interface Callback {
        void onResult(boolean result);
    }
}
