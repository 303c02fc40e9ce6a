/*
 * Keeps one process-wide engine that asks Android for media audio focus, gives it back, and logs
 * audio-mode changes. initAudio must run first: it fetches the AudioManager and MediaRouter, then
 * builds a focus request on Android O and later, but asks for focus at once on older releases.
 * onResume and onPause then request and abandon focus, and the shared focusListener reacts to the
 * focus changes the system reports. release drops the focus request, the singleton and the mode
 * listener, so a later getInstance call builds a fresh engine.
 */
package com.belvonix.ai.audio.base;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频焦点管理器
 * 负责申请、释放音频焦点并监听音频模式变化
 */
public class AudioEngine {
    private static final String TAG = "AudioEngine";

    protected Context context;
    protected AudioManager audioManager;
    protected MediaRouter mediaRouter;
    private static AudioEngine instance;

    /**
     * Protected so outside callers go through getInstance; the context is kept as given and is
     * read later by initAudio.
     */
    protected AudioEngine(Context context) {
        this.context = context;
        Log.d(TAG, "AudioEngine: " + this.hashCode());
    }

    @Keep
    public static AudioEngine getInstance(Context context) {
        // Creation is guarded by the PlayEngine class lock, the same monitor
        // PlayEngine.getInstance holds, so the two singletons are never created at the same
        // moment. Only the first caller's context is kept until release clears instance.
        synchronized (PlayEngine.class) {
            if (instance == null) {
                instance = new AudioEngine(context);
            }
            return instance;
        }
    }

    /**
     * Registered with the system through focusRequest on O and later and passed directly on older
     * releases, so every focus change arrives here as an AudioManager focus constant.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: focusChange = " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    resumePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // On a permanent loss, focus is asked for again right away; on O and later the
                    // request accepts delayed gain, so the system may grant it later with an
                    // AUDIOFOCUS_GAIN callback that reaches resumePlayback.
                    stopPlayback();
                    // 立即请求焦点
                    requestAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausePlayback();
                    break;
                // Ducking means another sound plays briefly over this one, so volume is lowered
                // instead of pausing.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    lowerVolume();
                    break;
            }
        }
    };
    /**
     * Built only on O and later; older releases pass focusListener directly and leave this null.
     */
    private AudioFocusRequest focusRequest;
    /**
     * Single-thread executor that delivers mode-change callbacks; it is created together with
     * modeListener and shut down in release.
     */
    private ExecutorService modeExecutor;
    private AudioManager.OnModeChangedListener modeListener;

    // TODO:实现播放控制行为
    private void stopPlayback() {
        Log.d(TAG, "stopPlayback: ");
    }

    private void resumePlayback() {
        Log.d(TAG, "resumePlayback: ");
    }

    private void pausePlayback() {
        Log.d(TAG, "pausePlayback: ");
    }

    private void lowerVolume() {
        Log.d(TAG, "lowerVolume: ");
    }

    /**
     * 申请音频焦点
     */
    private void requestAudioFocus() {
        // 请求音频焦点
        int result;
        // Uses audioManager and focusRequest, so initAudio must run first. On O and later,
        // focusRequest is null after release(), and then nothing is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                return;
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );
        }
        // result is an AUDIOFOCUS_REQUEST_* code: granted or failed, or on O and later also
        // delayed, because the request accepts delayed gain.
        Log.d(TAG, "requestAudioFocus: result = " + result);
    }
    /**
     * 释放音频焦点
     */
    private void abandonAudioFocus() {
        // 释放音频焦点
        int ret;
        // Must use the same request object or listener that was used to gain focus, or the system
        // will not match the abandon to it. After release() there is no request to abandon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                return;
            }
            ret = audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            ret = audioManager.abandonAudioFocus(focusListener);
        }
        Log.d(TAG, "abandonAudioFocus: ret=" + ret);
    }

    public void initAudio() {
        Log.d(TAG, "init: ");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);

        // Media usage with music content describes the stream the O focus request is for; older
        // releases name STREAM_MUSIC instead.
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)  // 音乐播放类型
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // 请求音频焦点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建焦点请求
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        } else {
            // Before O there is no request object, so focus is asked for as soon as the engine
            // starts; on O and later it is first requested through onResume.
            audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );
        }

        // Mode changes are reported on a single background thread from this executor, not on the
        // main thread. One listener is registered per engine, until release().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && modeListener == null) {
            modeExecutor = Executors.newFixedThreadPool(1);
            modeListener = new AudioManager.OnModeChangedListener() {
                @Override
                public void onModeChanged(int mode) {
                    // Only logs the new AudioManager mode, such as MODE_NORMAL or MODE_IN_CALL, at
                    // error level.
                    Log.e(TAG, "onModeChanged: mode==>" + mode);
                }
            };
            audioManager.addOnModeChangedListener(modeExecutor, modeListener);
        }
    }

    public void release() {
        Log.d(TAG, "release: ");
        // Once this is null, abandonAudioFocus on O and later no longer reaches the system, so
        // onPause must come before release for focus to be handed back.
        focusRequest = null;
        // Clearing the singleton lets the next getInstance build a new engine, which needs its own
        // initAudio call.
        instance = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && modeListener != null) {
            audioManager.removeOnModeChangedListener(modeListener);
            modeExecutor.shutdown();
        }
    }

    /**
     * onPause hands focus back and onResume asks for it again; both need initAudio to have run so
     * audioManager is set.
     */
    public void onPause() {
        Log.d(TAG, "onPause: ");
        abandonAudioFocus();
    }

    public void onResume() {
        Log.d(TAG, "onResume: ");
        requestAudioFocus();
    }
}
