/*
 * Receives each chunk's level from RecordHelper.level, in dB, with 0 for silence.
 */
package listener;

/**
 * Sound level of each recorded chunk.
 */
public interface RecorderProgressCallback {
    void onProgress(int volume);
}
