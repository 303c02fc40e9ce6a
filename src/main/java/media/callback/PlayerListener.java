package media.callback;

/**
 * 播放监听器
 */
public interface PlayerListener {
    /**
     * This interface enforces no order between onStart, onProgress and onPause.
     */
    void onPause();

    /**
     * @param position 当前播放时间
     * @param length   总时间
     */
    void onProgress(int position, int length);

    void onStart();
}
