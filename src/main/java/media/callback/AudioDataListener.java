package media.callback;

/**
 * Delivers raw audio bytes; this interface fixes no format or size.
 */
public interface AudioDataListener {
    /**
     * call when get audio data
     *
     * @param data audio data
     */
    void onAudioData(byte[] data);
}
