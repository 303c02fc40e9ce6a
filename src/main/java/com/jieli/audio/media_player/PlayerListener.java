package com.jieli.audio.media_player;

/**
 * 播放器监听器
 */
public abstract class PlayerListener {
    /**
     * 切歌回调
     */
    public void onTrackSwitched() {
    }

    /**
     * 歌曲准备完毕
     * @param music 音乐对象
     */
    public void onMusicPrepared(Music music) {
    }

    /**
     * 歌曲改变
     * @param music 音乐对象
     */
    public void onMusicChanged(Music music) {
    }

    /**
     * 暂停回调
     */
    public void onPaused() {
    }

    /**
     * 恢复回调
     */
    public void onResumed() {
    }

    /**
     * 播放错误回调
     * @param errCode 错误码
     * @param reason  错误原因
     */
    public void onError( int errCode, String reason) {
    }

    /**
     * 播放进度回调
     * @param curr 当前播放进度
     * @param max 播放总时长
     */
    public void onProgress( int curr, int max) {
    }
}
