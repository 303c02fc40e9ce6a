/*
 * A process-wide singleton that drives one MediaPlayer, a media session, the playlist and the play
 * mode. playMusic resets the player. A local track (getLocal() == 0) is prepared synchronously. A
 * remote URL is prepared asynchronously under a 10-second timeout. An M3U8 URL is handed to
 * M3u8Handler, which passes segment URLs back through playUrl. onPrepared marks the player ready,
 * then either starts playback or seeks a restored local track to its saved position. onCompletion
 * advances through segments or tracks by play mode. Failures go through onPlayError, which skips
 * ahead up to three times before notifying listeners. Every listener event is posted to the main
 * thread over a copy of the listener list.
 */
package com.jieli.audio.media_player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐播放器
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    private static final String TAG = MusicPlayer.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static volatile MusicPlayer instance;
    private final Context context;
    /**
     * Iterated over a copy in forEachListener, so a listener may add or remove listeners during a
     * callback.
     */
    private final List<PlayerListener> listeners = new ArrayList<>();
    private final PlayerState state = new PlayerState();
    private final ContentResolver contentResolver;
    private final Runnable progressTask;
    /**
     * Bound to the main looper; it runs the prepare timeout and every listener event.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask;
    private final MediaSessionCompat mediaSession;
    private final MusicLoader musicLoader;
    /**
     * Registered with the MusicLoader in the constructor, so list changes go to
     * onMusicListChanged.
     */
    private final MusicListListener musicListObserver = list -> onMusicListChanged(list);
    private MediaPlayer mediaPlayer;
    private PlaybackStateCompat playbackState;
    private M3u8Handler m3u8Handler;
    private JL_PlayMode playMode = JL_PlayMode.ALL_LOOP;
    private List<Music> playlist = new ArrayList<>();
    private Music currentMusic;
    /**
     * Consulted only by playNext and playPrev.
     */
    private PlayModeSupport playInterceptor;
    /**
     * 是否记录播放历史
     */
    private boolean recordHistory = false;

    /**
     * Session准备状态
     */
    private boolean sessionReady = false;

    /**
     * The MediaPlayer listeners and the session callback are wired before any playback can begin.
     * Restoring the last track is posted to the task thread, so loading does not run on the
     * caller's thread.
     */
    private MusicPlayer(Context context) {
        timeoutTask = () -> onPlayTimeout();
        // Ticks once a second and reschedules itself only while the player is playing, so a pause
        // or stop ends the loop, and a start or a seek replaces the pending tick. Local tracks
        // (getLocal() == 0) save their position on every tick so the next start can resume there.
        progressTask = new Runnable() {
            @Override
            public void run() {
                if (currentMusic != null) {
                    currentMusic.setPosition(getCurrentPosition());
                    dispatchProgress(currentMusic);
                    if (currentMusic.getLocal() == 0) {
                        PlaybackUtils.saveLastMusic(MusicPlayer.this.context, currentMusic);
                    }
                    if (isPlaying()) {
                        TaskHandlerThread.getInstance().postDelayed(this, 1000);
                    }
                }
            }
        };
        contentResolver = context.getContentResolver();
        musicLoader = new MusicLoader(context, contentResolver);
        musicLoader.addListener(musicListObserver);
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        AudioFocusManager.getInstance().init(context);
        playbackState = PlaybackUtils.createPlaybackState();
        mediaSession = PlaybackUtils.createMediaSession(context);
        mediaSession.setPlaybackState(playbackState);
        SessionCallback sessionCallback = new SessionCallback(this);
        mediaSession.setCallback(sessionCallback);
        ActionBroadcastReceiver.setCallback(sessionCallback);
        mediaSession.setActive(true);
        TaskHandlerThread.getInstance().post(() -> {
            restoreLastMusic(context);
        });
    }

    private boolean isPrepared() {
        return state.isReady();
    }

    private static void notifyProgress(Music m, PlayerListener l) {
        l.onProgress(m.getPosition(), m.getDuration());
    }

    private void notifyMusicChanged(PlayerListener l) {
        l.onMusicChanged(currentMusic);
    }

    private static void notifyError(int code, String reason, PlayerListener l) {
        l.onError(code, reason);
    }

    private void saveHistory(Music music) {
        MusicDbHelper.getInstance(context).saveHistory(music);
    }

    private static void notifyMusicPrepared(Music m, PlayerListener l) {
        l.onMusicPrepared(m);
    }

    private void forEachListener(PlayerStateListener event) {
        List<PlayerListener> copy = new ArrayList<>(listeners);
        for (PlayerListener l : copy) {
            event.onStateChanged(l);
        }
    }

    /**
     * A saved track is flagged isHistory and played, so onPrepared seeks it to its stored position
     * instead of starting it. When nothing was saved, the first playlist entry becomes current but
     * is not played.
     */
    private void restoreLastMusic(Context context) {
        currentMusic = PlaybackUtils.loadLastMusic(context);
        if (currentMusic != null) {
            currentMusic.isHistory = true;
            playMusic(currentMusic);
        }
        playlist = musicLoader.getMusicList();
        if (currentMusic == null && playlist != null && playlist.size() > 0) {
            currentMusic = playlist.get(0);
        }
    }

    /**
     * Takes the new list only when the current playlist is non-empty and its first entry is local.
     * A playlist of remote tracks, or an empty one, is kept as it is.
     */
    private void onMusicListChanged(List<Music> newList) {
        if (playlist != null && playlist.size() > 0 && playlist.get(0).getLocal() == 0) {
            Log.i(TAG, "-----musicObserver----------");
            playlist = newList;
        }
    }

    /**
     * Fires on the main thread. If the track still is not prepared, it is reported through
     * onPlayError, which moves on to the next track as for any other failure.
     */
    private void onPlayTimeout() {
        stopPlayTimeout();
        if (!isPrepared()) {
            onPlayError(61129, "播放器访问资源失败");
        }
    }

    /**
     * Any pending timeout is removed first, so only one is ever queued. A value of 10000 fires
     * after 10 s; zero or a negative value fires on the next turn of the main loop.
     */
    private void startPlayTimeout(int timeout) {
        stopPlayTimeout();
        Log.i("jdoe_audio", "startPlayTimeoutTask : " + timeout);
        if (timeout > 0) {
            mainHandler.postDelayed(timeoutTask, timeout);
        } else {
            mainHandler.post(timeoutTask);
        }
    }

    private void stopPlayTimeout() {
        Log.i("jdoe_audio", "stopPlayTimeoutTask ");
        mainHandler.removeCallbacks(timeoutTask);
    }

    /**
     * Copies the previous state so its other fields are kept. Anything that is not playing,
     * including an unprepared player, is reported as paused.
     */
    private void updatePlaybackState() {
        int state = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        playbackState = new PlaybackStateCompat.Builder(playbackState)
                .setState(
                        state,
                        getCurrentPosition(),
                        1.0f
                ).build();
        mediaSession.setPlaybackState(playbackState);
    }

    private void dispatchProgress(Music m) {
        postToListeners(l -> notifyProgress(m, l));
    }

    /**
     * Runs before the next track is chosen, so listeners receive onMusicChanged with the track
     * that just finished. Resetting the retry count means only consecutive failures count towards
     * the limit of three.
     */
    private void stopTrack() {
        TaskHandlerThread.getInstance().removeCallbacks(progressTask);
        state.retryCount = 0;
        postToListeners(this::notifyMusicChanged);
    }

    /**
     * History is written on the task thread, and only when recordHistory is set.
     */
    private void onTrackStart(Music track) {
        if (recordHistory) {
            TaskHandlerThread.getInstance().post(() -> saveHistory(track));
        }
        postToListeners(PlayerListener::onTrackSwitched);
    }

    /**
     * Metadata reaches the media session only once sessionReady is set. Local tracks are also
     * saved as the last track here, so a restart can restore them.
     */
    private void onMusicReady(Music track) {
        if (track == null) return;
        if (mediaSession != null && sessionReady) {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getAlbum())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.getDuration())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
                    .build();
            mediaSession.setMetadata(metadata);
        }
        track.setSelected(true);
        if (track.getLocal() == 0) {
            PlaybackUtils.saveLastMusic(context, track);
        }
        postToListeners(l -> notifyMusicPrepared(track, l));
    }

    private void pausePlayback() {
        TaskHandlerThread.getInstance().removeCallbacks(progressTask);
        updatePlaybackState();
        postToListeners(PlayerListener::onPaused);
    }

    /**
     * The removal before posting leaves exactly one pending tick, which first runs one second
     * after playback starts.
     */
    private void startPlayback() {
        TaskHandlerThread.getInstance().removeCallbacks(progressTask);
        TaskHandlerThread.getInstance().postDelayed(progressTask, 1000);
        updatePlaybackState();
        postToListeners(PlayerListener::onResumed);
    }

    /**
     * Runs a tick at once so listeners see the new position right away. If the player is not
     * playing, as for a restored track that was only seeked, that tick does not reschedule itself.
     */
    private void onSeekDone() {
        TaskHandlerThread.getInstance().removeCallbacks(progressTask);
        TaskHandlerThread.getInstance().post(progressTask);
    }

    private void postToListeners(PlayerStateListener listener) {
        mainHandler.post(() -> forEachListener(listener));
    }

    /**
     * In SEQUENCE mode, playback stops after the last entry. With five tracks, finishing index 4
     * returns without playing anything. Every other case asks resolveNextIndex for the next index.
     */
    private void playNextAfterCompletion() {
        currentMusic.setSelected(false);
        if (playlist != null && playlist.size() >= 1) {
            stopTrack();

            if (playMode == JL_PlayMode.SEQUENCE && PlaybackUtils.indexOfMusic(playlist, currentMusic) == playlist.size() - 1) {
                // 顺序播放，播放到最后一首...
                return;
            }
            playAt(PlaybackUtils.resolveNextIndex(playMode, playlist, currentMusic));
        } else {
            Log.i("jdoe", "mDataList is null or empty ");
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single player. The first context passed
     * is kept for good.
     */
    public static synchronized MusicPlayer getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new MusicPlayer(context);
        return instance;
    }

    /**
     * 自定义播放器的暂停
     */
    public boolean pause() {
        // A prepared player that is already stopped still sends the pause events and returns true.
        // The method returns false when the player is unprepared or pause() throws.
        if (mediaPlayer != null && isPrepared()) {
            if (!mediaPlayer.isPlaying()) {
                pausePlayback();
                return true;
            }

            Log.i(TAG, "pause -------------- >");
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            pausePlayback();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 自定义播放器的开始播放
     */
    public boolean play() {

        Log.i(TAG, "-play-");
        // With no current track, the first playlist entry is chosen and loaded.
        if (currentMusic == null) {
            if (playlist != null && playlist.size() > 0) {
                currentMusic = playlist.get(0);
                return playMusic(currentMusic);
            } else {
                Log.w(TAG, "-mCurrentPlayMusic is null-");
                return false;
            }
        } else {
            // A prepared track resumes without reloading. An unprepared one is loaded again from
            // its URL through playMusic.
            if (isPrepared()) {

                if (mediaPlayer.isPlaying()) {
                    startPlayback();
                    return true;
                } else {
                    try {
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    startPlayback();
                    AudioFocusManager.getInstance().requestFocus();
                }
            } else {
                Log.w(TAG, "-play- mCurrentPlayMusic : " + currentMusic);
                return playMusic(currentMusic);
            }
        }
        return true;
    }

    public boolean playAt(int position) {
        // The position must be below the playlist size.
        if (playlist == null || playlist.size() <= position) return false;
        if (playlist != null && playlist.size() >= 1) {
            return playMusic(playlist.get(position));
        }
        return false;
    }

    /**
     * Synchronized with the position and duration getters. Setting state 0 before the reset makes
     * those getters and isPlaying return 0 or false while the new source loads.
     */
    public synchronized boolean playMusic(Music music) {
        Log.d(TAG, "play >>>> music >>> : " + music);
        // 先停止，在播放
        if (music == null || music.getUrl() == null || music.getUrl().length() == 0) {
            return false;
        }
        String path = music.getUrl();
        stopPlayTimeout();
        try {
            state.setState(0);

            mediaPlayer.reset();
            onTrackStart(music);

            // getLocal() == 0 selects a content or file URI that is prepared on the calling
            // thread, with no timeout.
            if (music.getLocal() == 0) {//本地音频
                Uri uri = Uri.parse(path);
                mediaPlayer.setDataSource(context, uri);
                currentMusic = music;
                mediaPlayer.prepare();
            } else {
                // Any URL containing ".m3u8" is treated as a playlist.
                music.isM3u8 = path.contains(".m3u8");
                currentMusic = music;
                if (!music.isM3u8) {
                    // A non-empty auth value is sent as an Authorization header.
                    if (!TextUtils.isEmpty(music.getAuth())) {
                        Map<String, String> headMap = new HashMap<>(1);
                        headMap.put("Authorization", music.getAuth());
                        mediaPlayer.setDataSource(context, Uri.parse(path), headMap);
                    } else {
                        mediaPlayer.setDataSource(path);
                    }
                    // Arms the 10-second timeout before the asynchronous prepare, so a stalled
                    // server ends in onPlayTimeout.
                    startPlayTimeout(1000 * 10);
                    mediaPlayer.prepareAsync();
                } else {
                    // The previous handler's request is cancelled and its segments are cleared, so
                    // its completions no longer advance. The timeout is armed later, by playUrl
                    // for each segment.
                    if ((m3u8Handler != null)) {// 正在解析中
                        m3u8Handler.cancelRequest();
                    }
                    m3u8Handler = new M3u8Handler(music, this);
                    TaskHandlerThread.getInstance().post(m3u8Handler);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("asmith log", "play exception: " + e.getMessage());
            // Goes through the same retry path as playback errors, which may move on to the next
            // track.
            onPlayError(61129, "播放器访问资源失败");
            return false;
        }
        return true;
    }

    /**
     * Plays one M3U8 segment. currentMusic stays as it is and onTrackStart is not called, so
     * listeners see one track per playlist. A non-empty URL returns true even when setup fails,
     * because that failure is reported through onPlayError.
     */
    boolean playUrl(String url) {
        if (url == null || url.length() == 0) return false;
        try {
            state.setState(0);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            startPlayTimeout(1000 * 10);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onPlayError(61129, "播放器访问资源失败");
        }
        return true;
    }

    public boolean playNext() {
        // When the interceptor's isNextIntercepted returns true, the track is left unchanged and
        // the call still reports success.
        if (playInterceptor != null && playInterceptor.isNextIntercepted(playMode)) {
            Log.i(TAG, "-playNext- The Operation is intercepted");
            return true;
        }
        return playAt(PlaybackUtils.nextIndexByMode(playMode, playlist, currentMusic));
    }

    public boolean playPrev() {
        // When the interceptor's isPrevIntercepted returns true, the track is left unchanged and
        // the call still reports success.
        if (playInterceptor != null && playInterceptor.isPrevIntercepted(playMode)) {
            Log.i(TAG, "-playPrev- The Operation is intercepted");
            return true;
        }
        return playAt(PlaybackUtils.previousIndexByMode(playMode, playlist, currentMusic));
    }

    void onPlayError(int errorCode, String reason) {
        // Setting state 2 means the player counts as unprepared until a new source finishes
        // preparing.
        state.setState(2);

        // For example, if tracks A, B, C and D all fail, A moves to B, B to C and C to D. D's
        // failure finds the count at 3, so the count is reset and listeners get D's error code.
        if (state.retryCount < 3) {
            state.retryCount++;
            playNext();
        } else {
            state.retryCount = 0;
            postToListeners(l -> notifyError(errorCode, reason, l));
        }
    }

    /**
     * 播放完毕;
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onCompletion -------------- >" + currentMusic);
        // Callbacks from any other MediaPlayer are ignored.
        if (this.mediaPlayer != null && this.mediaPlayer.equals(mediaPlayer)) {

            // A segmented track with segments left plays the next one. This happens before the
            // prepared check, and neither the track nor any listener is informed.
            if (currentMusic.isM3u8 && !m3u8Handler.advanceToNextSegment()) {
                m3u8Handler.playCurrentSegment();
                return;
            }
            if (!isPrepared()) {
                Log.w(TAG, "mPrepareDone is false..... >");
                return;
            }
            // Tracks with getLocal() == 2 do not advance on their own when they finish.
            if (currentMusic != null && currentMusic.getLocal() != 2) {
                playNextAfterCompletion();
            }
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "play error: what=" + what + "  extra=" + extra);
        // The MediaPlayer what code becomes the error code, and extra becomes the reason text.
        onPlayError(what, extra + "");
        // Returning false makes MediaPlayer also call onCompletion for this error.
        return false;
    }

    /**
     * 准备完毕;
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "----------------onPrepared---------------- >" + currentMusic);
        // Clears the remote-prepare timeout before anything else, so it cannot fire on a track
        // that is already prepared.
        stopPlayTimeout();
        if (mediaPlayer != null && mediaPlayer.equals(mp)) {
            onMusicReady(currentMusic);

            try {

                // State 1 is set before start, because startPlayback reads isPlaying and
                // getCurrentPosition, and both return nothing useful while the player is
                // unprepared.
                state.setState(1);
                // A restored local track is only seeked to its saved position and stays paused
                // until play() is called.
                if (currentMusic.getLocal() == 0 && currentMusic.isHistory) {
                    mediaPlayer.seekTo(currentMusic.getPosition());
                } else {
                    mediaPlayer.start();
                    startPlayback();
                    AudioFocusManager.getInstance().requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Seek completions from any other MediaPlayer are ignored.
        if (mediaPlayer != mp) return;
        onSeekDone();
    }

    public synchronized int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        // A position beyond the duration is reported as 0. With a duration of 180000 ms and a
        // position of 180500 ms, this returns 0.
        if (isPrepared() && (getDuration() >= mediaPlayer.getCurrentPosition())) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public synchronized int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (isPrepared()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {
        // Returns false before preparation, so MediaPlayer.isPlaying is never asked in that state.
        if ((mediaPlayer != null) && (isPrepared())) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

}
