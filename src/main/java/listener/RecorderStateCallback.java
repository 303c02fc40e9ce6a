/*
 * Receives every state RecordHelper moves to, plus its error messages.
 */
package listener;

import com.belvonix.ai.audio.recorder.RecordHelper;

/**
 * Recording state changes and errors.
 */
public interface RecorderStateCallback {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
