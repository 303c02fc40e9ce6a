package com.jieli.audio.media_player;

/**
 * 播放模式
 */
public enum JL_PlayMode {
    /**
     * 列表循环
     */
    ALL_LOOP,
    /**
     * 单曲循环
     */
    ONE_LOOP,
    /**
     * 随机播放
     */
    ALL_RANDOM,
    /**
     * 顺序播放，最后一首后停止
     */
    SEQUENCE
}
