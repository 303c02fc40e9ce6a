/*
 * Drives media playback through the media controller of its MediaBtnEngine base, sending play,
 * pause, resume and stop as transport commands, and reports or switches the audio output route.
 * Loaded media items name Android resources by numeric ID; each is played, then stopped three
 * seconds later by a Handler timer that a newer item cancels. init must run before the route
 * methods because it fetches the MediaRouter, and the actual switching is delegated to
 * SpeakerRouter. One instance is shared through getInstance.
 */
package com.belvonix.ai.audio.base;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

import androidx.annotation.Keep;

import media.callback.PlayerListener;
import media.engine.MediaBtnEngine;

import util.LogUtil;
import util.SpeakerRouter;

public class PlayEngine extends MediaBtnEngine {
    private static final String TAG = "PlayEngine";
    protected MediaRouter mediaRouter;
    private static PlayEngine instance;
    PlayerListener callback;
    private Handler stopHandler;

    protected PlayEngine(Context context) {
        super(context);
        Log.d(TAG, "PlayEngine: " + this.hashCode());
    }

    @Keep
    public static PlayEngine getInstance(Context context) {
        // Only the first caller's context is kept; this is the same class lock that
        // AudioEngine.getInstance holds.
        synchronized (PlayEngine.class) {
            if (instance == null) {
                instance = new PlayEngine(context);
            }
            return instance;
        }
    }

    private Uri resourceUri(int resourceId) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getPackageName() + "/" + resourceId);
    }


    @Override
    protected void onItemLoaded(MediaBrowserCompat.MediaItem item) {
        // item.getMediaId() must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        Uri uri = resourceUri(Integer.valueOf(item.getMediaId()));
        LogUtil.debug(TAG, "doPlay: uri=" + uri.toString());
        // The URI string becomes the media ID, and channel -1 is sent in the extras under the
        // channel key.
        playAudio(uri.toString(), -1);

        // A stop still pending for an earlier item would cut this one short, so it is dropped.
        if (stopHandler != null) {
            stopHandler.removeCallbacksAndMessages(null);
        }
        // 三秒后停止播放
        stopHandler = new Handler();
        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAudio();
            }
        }, 3000);
    }


    @Override
    public void init() {
        super.init();
        // mediaRouter is assigned only here, so init() must precede either routeTo method.
        mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    @Override
    public void release() {
        // After the base release, playback is stopped at once instead of waiting for a pending
        // three-second timer.
        super.release();
        stopAudio();
    }

    public void routeToBluetoothSpeaker() {
        printAudioInfo("bluetoothSpeaker ");
        // The selected live-audio route is only logged before switching; SpeakerRouter makes the
        // actual change.
        MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
        if (info != null) {
            Log.d(TAG, "type=" + MediaRouter.ROUTE_TYPE_LIVE_AUDIO + "   phoneSpeaker: info=" + info.toString());
        }
        SpeakerRouter.routeToBluetooth(context);
    }

    public int getAudioMode() {
        // Fetches the AudioManager on each call, so this works before init; the value is one of
        // the AudioManager MODE_* constants.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode();
    }

    public PlayerListener getCallback() {
        return callback;
    }

    public void pauseAudio() {
        getController().getTransportControls().pause();
    }

    /**
     * Same steps as routeToBluetoothSpeaker, but hands off to SpeakerRouter.routeToPhone.
     */
    public void routeToPhoneSpeaker() {
        printAudioInfo("phoneSpeaker ");
        MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
        if (info != null) {
            Log.d(TAG, "type=" + MediaRouter.ROUTE_TYPE_LIVE_AUDIO + "   phoneSpeaker: info=" + info.toString());
        }
        SpeakerRouter.routeToPhone(context);
    }

    /**
     * 播放指定的音频流
     */
    public void playAudio(String url, int channel) {
        LogUtil.debug(TAG, "playAudio: " + url + " channel: " + channel);
        Bundle extras = new Bundle();
        extras.putInt("channel", channel);
        // The URL travels as the media ID, so the session's playFromMediaId handler receives the
        // full URI string, with channel carried in the extras bundle.
        getController().getTransportControls().playFromMediaId(url, extras);
    }

    /**
     * @param procedureName 调用入口
     *                      打印当前音频输出载体和状态
     */
    public void printAudioInfo(String procedureName) {
        // Read-only: reads the routing flags and the mode, then logs them at error level without
        // changing any state.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 通用信息
        int audioMode = audioManager.getMode();
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();               // 扬声器是否开启
        boolean isBluetoothScoOn = audioManager.isBluetoothScoOn();               // 蓝牙通话是否开启
        boolean isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        boolean isBluetoothScoAvailableOffCall = audioManager.isBluetoothScoAvailableOffCall();
        LogUtil.error(TAG, procedureName + " printAudioInfo: speakerphoneOn=" + isSpeakerphoneOn + " bluetoothScoOn=" + isBluetoothScoOn + " bluetoothA2dpOn=" + isBluetoothA2dpOn
                + " bluetoothScoAvailableOffCall=" + isBluetoothScoAvailableOffCall + " mode=" + audioMode);
    }

    public void resumeAudio() {
        getController().getTransportControls().play();
    }

    public void setCallback(PlayerListener callback) {
        this.callback = callback;
    }

    public void stopAudio() {
        Log.d(TAG, "stopAudio: ");
        getController().getTransportControls().stop();
    }
}
