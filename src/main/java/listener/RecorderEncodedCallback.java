/*
 * Receives each recorded chunk. RecordHelper passes the same copied array it gives the PCM
 * listener.
 */
package listener;

/**
 * Each chunk in the recording format; for WAV this is the PCM itself.
 */
public interface RecorderEncodedCallback {
    void onEncodedData(byte[] rawdata);
}
