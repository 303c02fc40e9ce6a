/*
 * Reports recorder state as RecordHelper.RecordState values and errors as text.
 */
package media.callback;

import com.belvonix.ai.audio.recorder.RecordHelper;

public interface RecordListener {
    void onRecordState(RecordHelper.RecordState stateCode);

    void onRecordError(String errorInfo);
}
