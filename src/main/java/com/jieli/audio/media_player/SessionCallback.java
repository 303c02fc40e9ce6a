/*
 * Turns MediaSession transport commands into MusicPlayer calls and logs each one.
 * Play-from-media-id is only logged.
 */
package com.jieli.audio.media_player;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

public class SessionCallback extends MediaSessionCompat.Callback {
    private static String tag = "MediaSessionCompatCallbackImpl";
    private final MusicPlayer player;

    SessionCallback(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        Log.d(tag, "MediaSessionCompat onSkipToPrevious");
        player.playPrev();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(tag, "MediaSessionCompat PAUSE");
        // While AudioFocusManager marks playback as paused by a focus loss, a pause command calls
        // play instead of pause.
        if (AudioFocusManager.getInstance().pausedByFocus) {
            player.play();
        } else {
            player.pause();
        }
    }

    @Override
    public void onPlay() {
        super.onPlay();
        Log.d(tag, "MediaSessionCompat PLAY");
        player.play();
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        super.onPlayFromMediaId(mediaId, extras);
        Log.d(tag, "MediaSessionCompat onPlayFromMediaId");
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        Log.d(tag, "MediaSessionCompat onSkipToNext");
        player.playNext();
    }
}
