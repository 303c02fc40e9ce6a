package com.jieli.audio.media_player;

public interface PlayerStateListener {
    /**
     * 播放状态改变时调用
     *
     * @param state 状态
     */
    void onStateChanged(PlayerListener state);
}
