/*
 * Playback core behind MusicService, held as a process-wide singleton. init() builds a media
 * session that takes media buttons and transport controls, hands its token to the service, and
 * creates one shared MediaPlayer and an AudioTrack. Session callbacks route by the current path:
 * paths ending in .pcm go to AudioTrackManager, others to the MediaPlayer. The player's prepared,
 * completion and error listeners then update the session state and notify PlayEngine's callback.
 * The browsing side offers one root holding a single playable item, and release() frees player,
 * track and session.
 */
package media.engine;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.belvonix.ai.audio.R;
import com.belvonix.ai.audio.base.PlayEngine;
import com.belvonix.ai.audio.mbutton.MusicService;

import audio.playback.AudioTrackManager;
import media.callback.KeyEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.LogUtil;

public class MusicServiceImpl {
    private static final String TAG = "MusicServiceImpl";

    /**
     * Context from the first getInstance call, used for sessions, resources and URI data sources.
     */
    private Context context;
    /**
     * Null until init(); the session callbacks and player listeners read it without a check.
     */
    private PlayEngine playEngine;

    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    /**
     * The state last given to the session. Callbacks compare against it to decide which
     * transitions apply, and each change builds a new object with position 0 and speed 1.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Last media id or URI string. Its .pcm suffix or android.resource: prefix picks the branch in
     * every callback and listener.
     */
    private String currentMediaPath;
    /**
     * Not volatile; getInstance takes the class lock on each call instead.
     */
    private static MusicServiceImpl instance;

    private MediaSessionCompat.Callback sessionCallback =
            new MediaSessionCompat.Callback() {
                @Override
                public void onStop() {
                    Log.e(TAG, "onStop");
                    // Routing depends only on the ".pcm" suffix of the last path set by onPlayFromMediaId or
                    // onPlayFromUri. With no path set yet, the MediaPlayer side finds nothing playing.
                    if (currentMediaPath != null && currentMediaPath.endsWith(".pcm") ) {
                        AudioTrackManager.getInstance().stopPlay();
                    } else {
                        // Before init() or after release() there is no player, so the stop is
                        // ignored.
                        if (mediaPlayer == null) {
                            return;
                        }
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        // The session moves to STATE_STOPPED only from STATE_PLAYING, with
                        // position 0 and speed 1. For any other value of playbackState.getState() it
                        // stays as it is.
                        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                            playbackState =
                                    new PlaybackStateCompat.Builder()
                                            .setState(PlaybackStateCompat.STATE_STOPPED, 0, 1).build();
                            mediaSession.setPlaybackState(playbackState);
                        }
                    }
                }

                // Custom commands are only logged and passed to the default implementation; none
                // is acted on here.
                @Override
                public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                    Log.d(TAG, "onCommand: ");
                    super.onCommand(command, extras, cb);
                }


                @Override
                public void onPause() {
                    Log.e(TAG, "onPause");
                    if (currentMediaPath != null && currentMediaPath.endsWith(".pcm") ) {
                        // Only the AudioTrack pauses; the session state is left unchanged for .pcm
                        // paths, as it is in onStop.
                        AudioTrackManager.getInstance().pausePlay();
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // The paused state reports position 0 at speed 1, and only a PLAYING state
                        // is changed.
                        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                            playbackState =
                                    new PlaybackStateCompat.Builder()
                                            .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1).build();
                            mediaSession.setPlaybackState(playbackState);
                        }
                    }
                }

                @Override
                public void onPlay() {
                    Log.e(TAG, "onPlay");
                    // The session is activated before the path check, so even an empty path leaves
                    // it active.
                    mediaSession.setActive(true);
                    if (TextUtils.isEmpty(currentMediaPath)) {
                        return;
                    }
                    if (currentMediaPath.endsWith(".pcm") ) {
                        AudioTrackManager.getInstance().resumePlay();
                    } else {
                        // A player stopped by onStop (STATE_STOPPED) or by completionListener
                        // (STATE_NONE) is prepared again, and preparedListener starts it from 0.
                        // One left in error by a failed source refuses, and stays as it is.
                        if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED
                                || playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
                            try {
                                mediaPlayer.prepare();
                            } catch (IOException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else if (!mediaPlayer.isPlaying()) {
                            // Reached in PLAYING, PAUSED or CONNECTING. For example, after onPause
                            // the state is PAUSED and the player is idle, so start() resumes it
                            // where it stopped.
                            mediaPlayer.start();
                        }
                        // Only PAUSED turns into PLAYING here; after a re-prepare the prepared
                        // listener sets PLAYING itself.
                        if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                            playbackState =
                                    new PlaybackStateCompat.Builder()
                                            .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1).build();
                            mediaSession.setPlaybackState(playbackState);
                        }
                    }
                }

                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    // The media id itself is used as the path or URI string, with no catalog
                    // lookup.
                    currentMediaPath = mediaId;
                    // Missing extras or a missing "channel" key read as 0. That gives setVolume(1, 0):
                    // left side at full volume, right side silent.
                    int channel = extras == null ? 0 : extras.getInt("channel");
                    LogUtil.e(TAG,"onPlayFromMediaId: mediaFilePath="+currentMediaPath+" channel="+
                            channel);
                    if (currentMediaPath.endsWith(".pcm")) {
                        // A refused .pcm start is reported through errorListener with
                        // MEDIA_ERROR_IO as extra; the session state is not touched.
                        if (!AudioTrackManager.getInstance().startPlay(currentMediaPath)) {
                            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        }
                    } else {
                        // Existence is tested on the raw id string, before the player is reset.
                        boolean fileExists = new File(currentMediaPath).exists();
                        try {
                            // reset() puts the player back in the idle state, so setVolume and
                            // setDataSource are valid whatever state it was in.
                            mediaPlayer.reset();
                            // -1 mutes both sides, 0 plays left only, 1 right only, and any other
                            // value, such as 2, plays both at full volume.
                            if (channel == -1) {
                                mediaPlayer.setVolume(0, 0);
                            } else if (channel == 0) {
                                mediaPlayer.setVolume(1, 0);
                            } else if (channel == 1) {
                                mediaPlayer.setVolume(0, 1);
                            } else {
                                mediaPlayer.setVolume(1, 1);
                            }
                                // android.resource: URIs are resolved through the context, and
                                // this prefix also makes the listeners skip PlayEngine's
                                // callbacks.
                                if(currentMediaPath.startsWith("android.resource:")) {
                                    mediaPlayer.setDataSource(context, Uri.parse(currentMediaPath));
                                }else if (!fileExists) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // The player keeps its own copy of the descriptor.
                                        try (AssetFileDescriptor jingle =
                                                context.getResources().openRawResourceFd(R.raw.jinglebells)) {
                                            mediaPlayer.setDataSource(jingle);
                                        }
                                    }
                                } else {
                                    mediaPlayer.setDataSource(currentMediaPath);
                                }
                            // Synchronous prepare; the prepared listener then seeks to 0, starts
                            // the player and sets STATE_PLAYING.
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            // The failure reaches playEngine's callback as a player error does, and
                            // the session goes back to STATE_NONE.
                            e.printStackTrace();
                            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                            playbackState = new PlaybackStateCompat.Builder()
                                    .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f).build();
                            mediaSession.setPlaybackState(playbackState);
                        }
                    }

                }

                @Override
                public void onPlayFromSearch(String mediaId, Bundle extras) {

                }

                @Override
                public void onPlayFromUri(Uri uri, Bundle extras) {
                    // There is no .pcm branch here, so every URI goes to the MediaPlayer. The
                    // other callbacks still route by the suffix of this string.
                    currentMediaPath = uri.toString();
                    Log.e(TAG,"onPlayFromUri  ==> "+currentMediaPath+" extras="+extras);
                    // Missing extras or a missing "channel" key read as 0, left side only, the same
                    // mapping as in onPlayFromMediaId.
                    int channel = extras == null ? 0 : extras.getInt("channel");
                    Log.e(TAG,"onPlayFromUri: mediaFilePath="+currentMediaPath+" channel="+channel);
                    try {
                        int state = playbackState.getState();
                        // These are every state this class sets except CONNECTING, so a URI
                        // arriving while an earlier one is still CONNECTING is ignored.
                        if (state == PlaybackStateCompat.STATE_NONE || state == PlaybackStateCompat.STATE_STOPPED ||
                                state ==  PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_PLAYING ) {
                            mediaPlayer.reset();
                            if (channel == -1) {
                                mediaPlayer.setVolume(0, 0);
                            } else if (channel == 0) {
                                mediaPlayer.setVolume(1, 0);
                            } else if (channel == 1) {
                                mediaPlayer.setVolume(0, 1);
                            } else {
                                mediaPlayer.setVolume(1, 1);
                            }
                            mediaPlayer.setDataSource(context, uri);
                            mediaPlayer.prepare();

                            // 更新播放状态
                            playbackState = new PlaybackStateCompat.Builder()
                                    .setState(PlaybackStateCompat.STATE_CONNECTING, 0, 1.0f)
                                    .build();
                            mediaSession.setPlaybackState(playbackState);
                            // Missing extras or a missing "title" key give a null title.
                            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                            extras == null ? null : extras.getString("title"))
                                    .build();
                            mediaSession.setMetadata(mediaMetadata);
                        }
                    } catch (IOException e) {
                        // Reported as in onPlayFromMediaId: playEngine's callback, then STATE_NONE.
                        e.printStackTrace();
                        errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        playbackState = new PlaybackStateCompat.Builder()
                                .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f).build();
                        mediaSession.setPlaybackState(playbackState);
                    }
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Returning true below consumes the event, so the default handling that turns
                    // keys into onPlay or onPause never runs. Keys reach only the listener.
                    KeyEvent key = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    KeyEventListener mediaButtonListener = playEngine.getMediaButtonListener();
                    if (mediaButtonListener!=null){
                        mediaButtonListener.onKeyEvent(key);
                    }
                    LogUtil.d(TAG,"onMediaButtonEvent: "+key.toString());
                    LogUtil.d(TAG,"onMediaButtonEvent: +keyCode="+key.getKeyCode()
                    +" deviceId="+key.getDeviceId()+" mediaButtonListener="+mediaButtonListener);
                    return true;
                }

            };

    private MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    playEngine.printAudioInfo("onPrepared: ");
                    // With no path, a prepared player is left unstarted and the session state is
                    // unchanged.
                    if (TextUtils.isEmpty(currentMediaPath)) {
                        return;
                    }

                    // Playback restarts from position 0 every time, including when onPlay
                    // re-prepares a stopped player.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    // Paths with the android.resource: prefix play without notifying PlayEngine;
                    // the completion and error listeners follow the same rule.
                    if(!currentMediaPath.startsWith("android.resource:")) {
                        if (playEngine.getCallback() != null)
                            playEngine.getCallback().onStart();
                    }
                    playEngine.printAudioInfo("onPrepared: over ");
                    playbackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f)
                            .build();
                    mediaSession.setPlaybackState(playbackState);
                }
            };
    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playEngine.printAudioInfo("onCompletion before stop");
                    // After stop() the player needs reset() before a new source; onPlayFromMediaId and
                    // onPlayFromUri both call it.
                    mediaPlayer.stop();
                    playEngine.printAudioInfo("onCompletion after stop");
                    if(!currentMediaPath.startsWith("android.resource:")) {
                        if (playEngine.getCallback() != null) {
                            playEngine.getCallback().onComplete();
                        }
                    }
                    // STATE_NONE is one of the states onPlayFromUri accepts, so the next URI can load.
                    playbackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f)
                            .build();
                    mediaSession.setPlaybackState(playbackState);

                }
            };

    private MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e(TAG, "onError: what=" + what + " extra=" + extra);
                    if(!currentMediaPath.startsWith("android.resource:")) {
                        if (playEngine.getCallback() != null) {
                            playEngine.getCallback().onError(what, extra);
                        }
                    }
                    // When MediaPlayer itself reports an error, false makes it call the completion
                    // listener next, which sets STATE_NONE and sends onComplete. Direct calls from
                    // the session callbacks ignore the return value.
                    return false;
                }
            };
    /**
     * Items made here are flagged playable only, never browsable.
     */
    private MediaBrowserCompat.MediaItem toMediaItem(MediaMetadataCompat metadata) {
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }


    private MusicServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance.
     */
    public static MusicServiceImpl getInstance(Context context) {
        synchronized (MusicServiceImpl.class) {
            if (instance == null) {
                instance = new MusicServiceImpl(context);
            }
        }
        return instance;
    }

    /**
     * playbackState must exist before the session callbacks run, because they read it. The
     * MediaPlayer is built once and survives repeated init() calls, while the session of an earlier
     * call is released and createTrack() runs on every call.
     */
    public void init(MusicService musicService) {
        Log.e(TAG, "init");
        playEngine = PlayEngine.getInstance(context);
        playbackState =
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_NONE, 0, 1).build();
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(context, "MusicService");
        mediaSession.setCallback(sessionCallback);
        // These flags send media-button intents and transport controls to sessionCallback.
        mediaSession.setFlags(
                        MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(playbackState);
        mediaSession.setActive(true);
        // MediaBrowserServiceCompat accepts a session token once and throws IllegalStateException
        // on a second one, so each service instance can pass through init() once.
        musicService.setSessionToken(mediaSession.getSessionToken());
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The partial wake lock keeps the CPU running while the player plays; it needs the
            // WAKE_LOCK permission.
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            // The listeners are attached only when the player is created, and that player keeps
            // them across later init() calls.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
        }
        //创建AudioTrack
        AudioTrackManager.getInstance().createTrack();

    }

    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(
            @NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        LogUtil.e(TAG,"onGetRoot-----------clientPackageName="+clientPackageName+
                " clientUid="+clientUid+" rootHints="+rootHints);
        // Every client gets the same root, with no extras, whatever its package, uid or hints.
        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }

    public void onLoadChildren(@NonNull String parentId,
            @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogUtil.e(TAG,"onLoadChildren--------parentId = "+parentId);
        // detach() allows a deferred reply, but the result is sent before this method returns.
        result.detach();


        // Whatever parentId is asked for, the one child's id is the raw resource's integer id as
        // text. Played by id, that string is neither .pcm, android.resource: nor an existing file,
        // so it reaches the jinglebells fallback.
        MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + R.raw.jinglebells)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "popopu")
                .build();
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(toMediaItem(mediaMetadata));
        result.sendResult(mediaItems);

    }


    public void release() {
        Log.e(TAG, "release");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the player makes the next init() build a new one with listeners, and until
            // then onStop returns early.
            mediaPlayer = null;
        }
        AudioTrackManager.getInstance().release();
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

    }

}
