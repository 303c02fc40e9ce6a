/*
 * Drives MusicServiceImpl through its session callback and reads the outcome as a controller
 * would, from the session's playback state. Each test starts a fresh process with
 * FreshProcess.start and reaches the private fields sessionCallback, mediaSession and mediaPlayer
 * by reflection, so renaming any of them breaks these tests. Time is virtual: preparing and
 * playing only move on when the main looper is idled, and the one-second jingle ends after 1000 ms
 * of idling, which returns the state to NONE.
 */
package media.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belvonix.ai.audio.R;
import com.belvonix.ai.flutter.FreshProcess;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The session's rules, driven through its callback. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceImplTest {
    /** One second of WAV, the app's own. */
    private static final String JINGLE = "src/main/res/raw/jinglebells.wav";
    private Application app;
    private MusicServiceImpl impl;
    private MediaSessionCompat.Callback callback;

    @Before
    public void startService() throws Exception {
        app = FreshProcess.start();
        impl = MusicServiceImpl.getInstance(app);
        callback = ReflectionHelpers.getField(impl, "sessionCallback");
    }

    /** The state a controller of the session reads. */
    private int state() {
        MediaSessionCompat session = ReflectionHelpers.getField(impl, "mediaSession");
        return session.getController().getPlaybackState().getState();
    }

    private ShadowMediaPlayer player() {
        return shadowOf(ReflectionHelpers.<MediaPlayer>getField(impl, "mediaPlayer"));
    }

    @Test
    public void playPauseStopAndCompletionFollowThePlayer() throws Exception {
        // As on a phone, a call the player's state does not allow throws.
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Channel 1 sends sound to the right side only, with left volume 0 and right 1; without
        // the extra, as further down, it is left 1 and right 0.
        Bundle extras = new Bundle();
        extras.putInt("channel", 1);
        callback.onPlayFromMediaId(JINGLE, extras);
        // Preparation completes on the main looper, so the state reaches PLAYING only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertTrue(player().isReallyPlaying());
        assertEquals(0f, player().getLeftVolume(), 0f);
        assertEquals(1f, player().getRightVolume(), 0f);

        callback.onPause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertFalse(player().isReallyPlaying());
        callback.onPlay();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        callback.onStop();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // After a stop the player has to be prepared again, so playing resumes only once the
        // looper runs.
        callback.onPlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().isReallyPlaying());

        callback.onPlayFromMediaId(JINGLE, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, player().getLeftVolume(), 0f);
        assertEquals(0f, player().getRightVolume(), 0f);
        // A second of virtual time runs the one-second jingle to its end, and completion leaves
        // the session at NONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PlaybackStateCompat.STATE_NONE, state());
        callback.onPlay();
        // After completion, a single task, the preparation, is enough to reach PLAYING again.
        shadowOf(Looper.getMainLooper()).runOneTask();      // prepared
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void stopAndPauseBeforeAnyPlayLeaveTheSessionAsItIs() {
        // With nothing loaded, stop and pause change nothing, and the state stays NONE.
        callback.onStop();
        callback.onPause();
        assertEquals(PlaybackStateCompat.STATE_NONE, state());
    }

    @Test
    public void aControllerMayPlayWithoutExtras() {
        callback.onPlayFromMediaId(JINGLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Without idling, playFromUri stops at CONNECTING, the state while the player prepares.
        callback.onPlayFromUri(Uri.fromFile(new File(JINGLE).getAbsoluteFile()), null);
        assertEquals(PlaybackStateCompat.STATE_CONNECTING, state());
    }

    @Test
    public void aPathThatIsNoFilePlaysTheJingle() {
        // A media id naming no existing file falls back to the jingle, which plays and then ends
        // after one second.
        callback.onPlayFromMediaId("/no/such/file.wav", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PlaybackStateCompat.STATE_NONE, state());
    }

    @Test
    public void playFromUriIgnoresUrisWhileConnecting() {
        Uri jingle = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.jinglebells);
        Bundle extras = new Bundle();
        callback.onPlayFromUri(jingle, extras);
        assertEquals(PlaybackStateCompat.STATE_CONNECTING, state());
        // The source set by the first call, kept to compare against after the second call.
        DataSource first = player().getDataSource();

        Uri other = Uri.fromFile(new File(JINGLE).getAbsoluteFile());
        // A second URI arriving while CONNECTING is dropped, so the data source stays the first
        // one.
        callback.onPlayFromUri(other, extras);
        assertEquals(first, player().getDataSource());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PlaybackStateCompat.STATE_NONE, state());
        // Once playback has ended, the same URI is accepted and becomes the player's source.
        callback.onPlayFromUri(other, extras);
        assertEquals(DataSource.toDataSource(app, other), player().getDataSource());
    }
}
