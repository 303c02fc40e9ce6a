/*
 * Callback receiving each chunk of audio as a byte array.
 */
package media.callback;

public interface AudioChunkListener {
    void onAudioChunk(byte[] chunk);
}
