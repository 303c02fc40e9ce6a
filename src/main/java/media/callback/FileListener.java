/*
 * Single-method callback that is handed a java.io.File.
 */
package media.callback;

import java.io.File;

public interface FileListener {
    void onFile(File file);
}
