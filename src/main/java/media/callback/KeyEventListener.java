/*
 * Single-method callback that is handed an Android KeyEvent.
 */
package media.callback;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKeyEvent(KeyEvent keyEvent);
}
