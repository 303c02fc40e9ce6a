/*
 * Turns media-button broadcasts into MediaSession callback calls. A released pause, play, next or
 * previous key invokes the matching method on the statically registered callback. Nothing happens
 * until setCallback has been given a non-null callback.
 */
package com.jieli.audio.media_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

/**
 * 媒体按键
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static because the system creates a fresh receiver object for each broadcast, so the
     * callback has to outlive any single instance.
     */
    private static MediaSessionCompat.Callback callback;
    private String tag = getClass().getSimpleName();

    public static void setCallback(MediaSessionCompat.Callback cb) {
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null || intent == null) return;
        if(!intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
            return;
        }
        final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Acting only on key release makes one press trigger one action. Any other key code,
        // including a combined play-pause key, is ignored.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    callback.onPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    callback.onPlay();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    callback.onSkipToNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    callback.onSkipToPrevious();
                    break;
            }
        }
    }
}
