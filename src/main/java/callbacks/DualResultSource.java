/*
 * Declares two callbacks, one for a boolean result and one for an int result, for a source that
 * can answer with either.
 */
package callbacks;

/**
 * A source that answers with a boolean or with an int.
 */
public interface DualResultSource {

    interface BoolCallback {
        void onResult(boolean result);
    }

    interface IntCallback {
        void onResult(int result);
    }
}
