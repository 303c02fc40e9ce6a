package media.callback;

/**
 * 播放监听器
 */
public interface PlayerListener {
    /**
     * This interface enforces no order between onStart, onError and onComplete.
     */
    void onComplete();

    /**
     * @param what  MediaPlayer 错误类型
     * @param extra MediaPlayer 错误细节
     */
    void onError(int what, int extra);

    void onStart();
}
