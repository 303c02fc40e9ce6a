/*
 * Single-method callback delivering one int value per call.
 */
package media.callback;

public interface ValueListener {
    void onValue(int value);
}
