package com.jieli.audio.media_player;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

public class SessionCallback extends MediaSessionCompat.b {
    private static String tag = "MediaSessionCompatCallbackImpl";
    private final MusicPlayer player;

    SessionCallback(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void A() {
        super.A();
        Log.d(tag, "MediaSessionCompat onSkipToPrevious");
        player.playPrev();
    }

    /**
     * While the focus pause flag is set, this pause request resumes playback instead, so a pause
     * key after a focus loss acts as play.
     */
    @Override
    public void h() {
        super.h();
        Log.d(tag, "MediaSessionCompat PAUSE");
        if (AudioFocusManager.getInstance().pausedByFocus) {
            player.play();
        } else {
            player.pause();
        }
    }

    @Override
    public void i() {
        super.i();
        Log.d(tag, "MediaSessionCompat PLAY");
        player.play();
    }

    /**
     * Only logs; no playback is started for the media id.
     */
    @Override
    public void j(String mediaId, Bundle extras) {
        super.j(mediaId, extras);
        Log.d(tag, "MediaSessionCompat onPlayFromMediaId");
    }

    @Override
    public void z() {
        super.z();
        Log.d(tag, "MediaSessionCompat onSkipToNext");
        player.playNext();
    }
}
