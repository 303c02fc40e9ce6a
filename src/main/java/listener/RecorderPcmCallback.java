/*
 * Receives a fresh copy of each chunk read from the AudioRecord, in recording order.
 */
package listener;

/**
 * Raw PCM of each recorded chunk.
 */
public interface RecorderPcmCallback {
    void onPcmData(byte[] buffer);
}
