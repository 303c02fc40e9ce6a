/*
 * Holds the prepared flag and retry counter. Only state 1 means prepared; MusicPlayer writes 0
 * while loading and 2 after errors.
 */
package com.jieli.audio.media_player;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放器的当前状态
 */
public class PlayerState {
    /**
     * 准备完成状态
     */
    private AtomicInteger state = new AtomicInteger(0);

    /**
     * 音乐播放错误最大重试3次后不再重试
     */
    int retryCount = 0;

    boolean isReady() {
        return state.get() == 1;
    }

    void setState(int stateValue){
        state.set(stateValue);
    }
}
