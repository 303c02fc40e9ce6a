/*
 * Receives the WAV file once its header is written and the file is closed.
 */
package listener;

import java.io.File;

/**
 * The finished recording file.
 */
public interface RecorderResultCallback {
    void onResult(File file);
}
