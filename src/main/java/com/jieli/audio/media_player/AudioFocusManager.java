/*
 * Tracks audio focus for music playback as a process-wide singleton. init stores the first context
 * and its AudioManager, requestFocus asks the system for lasting focus on the music stream, and
 * the system then reports changes to focusListener. That listener pauses or resumes the
 * MusicPlayer singleton itself and forwards each change to AudioFocusListener objects through a
 * Handler. The pausedByFocus flag ties a loss that interrupted playback to the later gain that
 * restarts it.
 */
package com.jieli.audio.media_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理音频焦点
 */
public class AudioFocusManager {

    /**
     * Receivers of focus changes, called on the handler's thread after the focus listener has
     * already acted on the player.
     */
    public interface AudioFocusListener {

        void onDuck();

        void onTransientLoss();

        void onFocusGained();

        void onFocusLost();

    }

    @SuppressLint("StaticFieldLeak")
    private volatile static AudioFocusManager INSTANCE;
    private Context context;
    private AudioManager audioManager;
    /**
     * Starts as a loss until a granted request or a focus callback changes it.
     */
    private int focusState = AudioManager.AUDIOFOCUS_LOSS;
    private final Set<AudioFocusListener> listeners = new HashSet<>();
    /**
     * Built with no looper argument, so it posts to the looper of whichever thread first creates
     * the singleton, and that thread must have a looper.
     */
    private final Handler handler = new Handler();
    /**
     * True when a focus loss paused music that was playing. A later gain resumes playback only
     * while it is set, and requestFocus clears it.
     */
    public boolean pausedByFocus;

    public static AudioFocusManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AudioFocusManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AudioFocusManager();
                }
            }
        }
        return INSTANCE;
    }

    private void dispatchFocusGained() {
        // Iterating a copy lets a listener add or remove listeners during its own callback without
        // a ConcurrentModificationException.
        for (AudioFocusListener listener : new HashSet<>(listeners)) {
            listener.onFocusGained();
        }
    }

    private void dispatchTransientLoss() {
        for (AudioFocusListener listener : new HashSet<>(listeners)) {
            listener.onTransientLoss();
        }
    }

    private void dispatchDuck() {
        for (AudioFocusListener listener : new HashSet<>(listeners)) {
            listener.onDuck();
        }
    }

    private void dispatchFocusLost() {
        for (AudioFocusListener listener : new HashSet<>(listeners)) {
            listener.onFocusLost();
        }
    }

    private void postFocusGained() {
        handler.post(this::dispatchFocusGained);
    }

    private void postTransientLoss() {
        handler.post(this::dispatchTransientLoss);
    }

    private void postDuck() {
        handler.post(this::dispatchDuck);
    }

    private void postFocusLost() {
        handler.post(this::dispatchFocusLost);
    }

    public void init(Context context) {
        // Only the first call takes effect and later contexts are ignored. requestFocus depends on
        // this having run, since audioManager is null before it.
        if (this.context == null) {
            this.context = context;
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public boolean requestFocus() {
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d("AudioFocusManager", "requestAudioFocus: " + result + "\t" + Thread.currentThread().getName());
        pausedByFocus = false;
        boolean hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (hasFocus) {
            focusState = AudioManager.AUDIOFOCUS_GAIN;
            // A granted request also forces the audio mode back to normal if it was anything else.
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            focusState = AudioManager.AUDIOFOCUS_LOSS;
        }
        return hasFocus;
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        // Focus changes that arrive before init are dropped.
        if (context == null || audioManager == null) return;
        MusicPlayer mp = MusicPlayer.getInstance(context);
        // Stores the raw focus code, so focusState can also hold the transient and duck loss
        // values.
        focusState = focusChange;
        switch (focusChange) {
          // AUDIOFOCUS_GAIN
          // 获得音频焦点
          // AUDIOFOCUS_LOSS
          // 永久性失去焦点
          // AUDIOFOCUS_LOSS_TRANSIENT
          // 临时性失去焦点
          // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
          // 临时性失去焦点，但是可以降低音量继续播放
            case AudioManager.AUDIOFOCUS_GAIN: {
                Log.i("AudioFocusManager", "gain focus sco=" + audioManager.isBluetoothScoOn() + "\tA2dp=" + audioManager.isBluetoothA2dpOn() + "\t phone=" + audioManager.isSpeakerphoneOn());
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                // Resumes only what a focus loss paused, so music the user paused stays paused.
                if (pausedByFocus) {
                    pausedByFocus = false;
                    mp.play();
                }
                postFocusGained();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                Log.i("AudioFocusManager", "loss focus");
                if (mp.isPlaying()) {
                    pausedByFocus = true;
                }
                // On permanent loss pause is called even when nothing is playing, while the flag
                // is set only if something was.
                mp.pause();
                postFocusLost();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                Log.i("AudioFocusManager", "loss focus tansient");
                // Unlike permanent loss, pause is called here only when music is playing.
                if (mp.isPlaying()) {
                    pausedByFocus = true;
                    mp.pause();
                }
                postTransientLoss();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                Log.i("AudioFocusManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK focus");
                // Ducking leaves the player untouched, so any volume change is up to the
                // listeners.
                postDuck();
                break;
            }
        }
    };


}
