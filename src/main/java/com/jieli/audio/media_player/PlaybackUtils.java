/*
 * Static helpers for the player. They build the active MediaSession and its initial PlaybackState,
 * and choose the next or previous list index for a play mode. They also save the last played track
 * as JSON in shared preferences. The index helpers find the current track by id through
 * indexOfMusic.
 */
package com.jieli.audio.media_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;

class PlaybackUtils {
    /**
     * One shared Gson instance serves both saving and loading.
     */
    static Gson gson = new Gson();

    /**
     * 创建 MediaSession 用于向外界展示媒体播放状态
     *
     * @param context 上下文对象
     */
    @NonNull
    static MediaSessionCompat createMediaSession(@NonNull Context context) {
        // Both the component name and the pending intent point at ActionBroadcastReceiver, so
        // media buttons routed to this session arrive there as broadcasts.
        ComponentName componentName = new ComponentName(context.getApplicationContext().getPackageName(),
                ActionBroadcastReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(context.getApplicationContext(), ActionBroadcastReceiver.class);
        PendingIntent broadcast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 及以上需要指定可变性
            broadcast = PendingIntent.getBroadcast(context.getApplicationContext(), 19088760, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            broadcast = PendingIntent.getBroadcast(context.getApplicationContext(), 19088760, mediaButtonIntent, 1);
        }
        MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(context.getApplicationContext(), "JL_Mdiaplayer", componentName, broadcast);
        // Handling media buttons and transport controls, and activating right away, lets the
        // system send key events to the session as soon as it exists.
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSessionCompat.setActive(true);
        return mediaSessionCompat;
    }

    static PlaybackStateCompat createPlaybackState() {
        // Advertises play, pause, toggle, skip both ways and play-by-id, starting in STATE_NONE at
        // position 0 with speed 1.0.
        return new PlaybackStateCompat
                .Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f)
                .build();
    }

    /**
     * Matches by id rather than equals, so a copy loaded from preferences still finds its entry.
     * Null inputs or no match give -1.
     */
    static int indexOfMusic(List<Music> musicList, Music music) {
        if (music == null || musicList == null) return -1;
        for (int i = 0; i < musicList.size(); i++) {
            Music element = musicList.get(i);
            if (element.getId() == music.getId()) {
                return i;
            }
        }
        return -1;
    }

    static int resolveNextIndex(JL_PlayMode playMode, List<Music> musicList, Music music) {
        // ONE_LOOP repeats the current track here. Called directly, nextIndexByMode advances
        // ONE_LOOP just like ALL_LOOP.
        if (playMode == JL_PlayMode.ONE_LOOP) {
            return indexOfMusic(musicList, music);
        } else {
            return nextIndexByMode(playMode, musicList, music);
        }
    }

    static int nextIndexByMode(JL_PlayMode playMode, List<Music> musicList, Music music) {
        switch (playMode) {
            case SEQUENCE:
            case ONE_LOOP:
            case ALL_LOOP: {
                int index = indexOfMusic(musicList, music);
                // An unknown current track starts again from the first entry.
                if (index == -1) return 0;
                int count = musicList.size();
                // Wraps around for SEQUENCE too: with 3 tracks, index 0 gives 1, 1 gives 2 and 2
                // gives 0.
                if (count - 1 > index) {
                    return index + 1;
                } else {
                    return 0;
                }
            }
            case ALL_RANDOM: {
                // With 3 tracks a random value of 0.7 gives (int) 2.1 = 2. The current track can
                // be picked again, and an empty or null list gives -1.
                float random = (float) Math.random();
                if (musicList != null && musicList.size() > 0) {
                    return (int) (random * musicList.size());
                } else {
                    return -1;
                }
            }
            // Any mode not listed gives -1.
            default: {
                return -1;
            }
        }
    }

    static int previousIndexByMode(JL_PlayMode playMode, List<Music> musicList, Music music) {
        switch (playMode) {
            case SEQUENCE:
            case ONE_LOOP:
            case ALL_LOOP: {
                int index = indexOfMusic(musicList, music);
                if (index == -1) return 0;
                // Going back from the first track wraps to the last, so with 3 tracks index 0
                // gives 2.
                if (index == 0) {
                    return musicList.size() - 1;
                } else {
                    return index - 1;
                }
            }
            case ALL_RANDOM: {
                float random = (float) Math.random();
                if (musicList != null && musicList.size() > 0) {
                    return (int) (random * musicList.size());
                } else {
                    return -1;
                }
            }
            default: {
                return -1;
            }
        }
    }

    static void saveLastMusic(Context context, Music music) {
        SharedPreferences.Editor edit = context.getSharedPreferences("jl_audio", Context.MODE_PRIVATE).edit();
        // The whole track is stored as Gson JSON under one key, and apply writes it
        // asynchronously.
        edit.putString("last_history_music_info", gson.toJson(music));
        edit.apply();
    }

    static Music loadLastMusic(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jl_audio", Context.MODE_PRIVATE);
        String infoStr = sharedPreferences.getString("last_history_music_info", "");
        // Gives null when nothing has been saved yet.
        if (TextUtils.isEmpty(infoStr)) return null;
        return gson.fromJson(infoStr, Music.class);
    }
}
