package com.jieli.audio.media_player;

public interface PlayerStateListener {
    /**
     * 播放状态改变时调用
     *
     * @param listener 收到状态的播放器监听器
     */
    void onStateChanged(PlayerListener listener);
}
