/*
 * Robolectric tests of MusicPlayer's behaviour. They cover how the play mode picks the next track,
 * skipping a remote track that never prepares, restoring the last track and history in a new
 * instance, media buttons sent through ActionBroadcastReceiver, and audio-focus handling. Each
 * test starts from fresh singletons through PlayerTestSupport, fills the private playlist by
 * reflection, and moves time with idleMain; every source is 20 s long unless a test sets its own
 * MediaInfo. Results are read from the shadow MediaPlayer's data source and state and from private
 * fields such as playbackState and currentMusic.
 */
package com.jieli.audio.media_player;

import static com.jieli.audio.media_player.PlayerTestSupport.app;
import static com.jieli.audio.media_player.PlayerTestSupport.drainTasks;
import static com.jieli.audio.media_player.PlayerTestSupport.idleMain;
import static com.jieli.audio.media_player.PlayerTestSupport.media;
import static com.jieli.audio.media_player.PlayerTestSupport.music;
import static com.jieli.audio.media_player.PlayerTestSupport.newPlayer;
import static com.jieli.audio.media_player.PlayerTestSupport.playingFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicPlayerTest {
    /**
     * Three media-store URIs for the list that playerWithList builds, in order A, B, C at indexes
     * 0 to 2.
     */
    private static final String A = "content://media/external/audio/media/1";
    private static final String B = "content://media/external/audio/media/2";
    private static final String C = "content://media/external/audio/media/3";

    @Before
    public void setUp() {
        PlayerTestSupport.freshStart();
    }

    private static MusicPlayer playerWithList() throws Exception {
        MusicPlayer player = newPlayer();
        // Copied into an ArrayList, which, unlike the fixed-size Arrays.asList view, can grow and
        // shrink if the player edits its playlist.
        List<Music> list = new ArrayList<>(Arrays.asList(music(1, A, 0), music(2, B, 0), music(3, C, 0)));
        ReflectionHelpers.setField(player, "playlist", list);
        return player;
    }

    /** Lets the current 20 s track play to its end. */
    private static void finishTrack() {
        // 20001 ms is one past the 20 s length that PlayerTestSupport gives every source, so
        // completion fires.
        idleMain(20001);
    }

    @Test
    public void nextTrackFollowsThePlayMode() throws Exception {
        MusicPlayer player = playerWithList();
        // Index 2 is C, the last of the three, so the first completion tests wrap-around.
        assertTrue(player.playAt(2));
        assertTrue(playingFrom(player, C));
        finishTrack();                                   // ALL_LOOP wraps to the start
        assertTrue(playingFrom(player, A));
        assertTrue(player.playPrev());                    // and backwards to the end
        assertTrue(playingFrom(player, C));

        // ONE_LOOP replays B when it ends and keeps playing, yet an explicit playNext still
        // advances to C.
        ReflectionHelpers.setField(player, "playMode", JL_PlayMode.ONE_LOOP);
        player.playAt(1);
        finishTrack();
        assertTrue(playingFrom(player, B));
        assertTrue(player.isPlaying());
        player.playNext();                               // a skip still moves on
        assertTrue(playingFrom(player, C));

        // In SEQUENCE mode, B moves on to C, and the end of C leaves the shadow in
        // PLAYBACK_COMPLETED instead of wrapping.
        ReflectionHelpers.setField(player, "playMode", JL_PlayMode.SEQUENCE);
        player.playAt(1);
        finishTrack();
        assertTrue(playingFrom(player, C));
        finishTrack();                                   // the end of the list stops
        assertTrue(playingFrom(player, C));
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, media(player).getState());

        // Only continued playback over ten completions is checked for ALL_RANDOM; which track it
        // picks is not asserted.
        ReflectionHelpers.setField(player, "playMode", JL_PlayMode.ALL_RANDOM);
        player.playAt(0);
        for (int i = 0; i < 10; i++) {
            finishTrack();
            assertTrue(player.isPlaying());
        }
    }

    @Test
    public void aRemoteTrackThatNeverPreparesGivesWayToTheNextOne() throws Exception {
        MusicPlayer player = newPlayer();
        String a = "http://music.example/a.mp3";
        String b = "http://music.example/b.mp3";
        ReflectionHelpers.setField(player, "playlist", new ArrayList<>(Arrays.asList(
                music(1, a, 1), music(2, b, 1), music(3, "http://music.example/c.mp3", 1))));
        // A preparation delay of -1 makes the shadow never finish preparing a, while b and c keep
        // the default 20 s info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(20000, -1));
        player.playAt(0);
        idleMain(10001);                                 // ten seconds without prepare
        assertTrue(playingFrom(player, b));
        assertTrue(player.isPlaying());
    }

    @Test
    public void historyAndLastMusicSurviveANewPlayer() throws Exception {
        MusicPlayer player = playerWithList();
        // recordHistory is switched on by reflection so the history row checked at the end can be
        // written.
        ReflectionHelpers.setField(player, "recordHistory", true);
        player.playAt(1);
        // Five seconds of playback on B set the position that the restore must return to.
        idleMain(5000);
        // The once-a-second tick saves the local track with its position.
        ReflectionHelpers.<Runnable>getField(player, "progressTask").run();
        // Pausing, then draining the task thread, lets any save posted there finish before this
        // instance is dropped.
        assertTrue(player.pause());
        drainTasks();

        // Clearing the singleton makes newPlayer build a second instance, which can only learn the
        // track and position from what was stored.
        ReflectionHelpers.setStaticField(MusicPlayer.class, "instance", null);
        MusicPlayer next = newPlayer();
        Music restored = ReflectionHelpers.getField(next, "currentMusic");
        assertEquals(2, restored.getId());
        assertTrue(playingFrom(next, B));
        assertFalse(next.isPlaying());                   // seeks to where it was, not started
        // Ten milliseconds let the restoring seek settle on the main looper before the position,
        // 5000, is read.
        idleMain(10);
        assertEquals(5000, next.getCurrentPosition());
        assertTrue(next.play());
        assertTrue(next.isPlaying());

        // The history row keeps the title t2 that music() gave id 2, B's URL and local 0.
        try (Cursor c = MusicDbHelper.getInstance(app()).getReadableDatabase().rawQuery(
                "SELECT title, url, local FROM jl_history_music_table WHERE id = ?", new String[]{"2"})) {
            assertTrue(c.moveToFirst());
            assertEquals("t2", c.getString(0));
            assertEquals(B, c.getString(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void mediaButtonsDriveThePlayerOfTheService() throws Exception {
        // Creating the service must also create the MusicPlayer singleton, which is read from its
        // static field once the task thread drains.
        Robolectric.buildService(JL_MediaPlayerService.class).create().get();
        drainTasks();
        MusicPlayer player = ReflectionHelpers.getStaticField(MusicPlayer.class, "instance");
        assertNotNull(player);
        ReflectionHelpers.setField(player, "playlist",
                new ArrayList<>(Arrays.asList(music(1, A, 0), music(2, B, 0), music(3, C, 0))));
        player.playAt(0);

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(playingFrom(player, B));
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        PlaybackStateCompat state = ReflectionHelpers.getField(player, "playbackState");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        state = ReflectionHelpers.getField(player, "playbackState");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(playingFrom(player, A));
    }

    /**
     * Sends ACTION_MEDIA_BUTTON with a key-up event straight to ActionBroadcastReceiver, then
     * idles 1 ms so the delivery and its effect on the player finish before the caller asserts.
     */
    private static void press(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), ActionBroadcastReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        app().sendBroadcast(intent);
        idleMain(1);
    }

    @Test
    public void focusLossPausesAndGainResumes() throws Exception {
        MusicPlayer player = playerWithList();
        player.playAt(0);
        idleMain(1);                                     // prepared: started with focus requested
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The listener and stream type come from the last focus request that the shadow
        // AudioManager recorded, the one made when playback started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(am).getLastAudioFocusRequest().streamType);

        // A duckable loss keeps playing, a full loss pauses and sets pausedByFocus, and a gain
        // resumes and clears it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        assertTrue(AudioFocusManager.getInstance().pausedByFocus);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertFalse(AudioFocusManager.getInstance().pausedByFocus);

        // A transient loss also pauses, leaving the player in the focus-paused state that the next
        // step relies on.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);             // after a focus pause the pause key plays
        assertTrue(player.isPlaying());
    }
}
