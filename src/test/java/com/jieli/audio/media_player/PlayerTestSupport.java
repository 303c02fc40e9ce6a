/*
 * Helpers for the player tests, with an order of calls they rely on. freshStart runs first in each
 * test. After it, newPlayer builds the player and waits through drainTasks for the restore it
 * posts to TaskHandlerThread. idleMain then advances the main looper's clock, so media callbacks
 * and timers fire only as the test allows. music, media and playingFrom build tracks and inspect
 * the shadow MediaPlayer behind a player.
 */
package com.jieli.audio.media_player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Set-up shared by the player tests: fresh singletons, 20 s media for every source, thread draining. */
final class PlayerTestSupport {
    private PlayerTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The library keeps its singletons for the process; each test starts from none. */
    static void freshStart() {
        ReflectionHelpers.setStaticField(MusicPlayer.class, "instance", null);
        // The previous database helper is closed before it is dropped, so its connection does not
        // stay open into the next test.
        MusicDbHelper db = ReflectionHelpers.getStaticField(MusicDbHelper.class, "instance");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(MusicDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioFocusManager.class, "INSTANCE", null);
        // MediaInfo(20000, 0) gives each data source a 20 s duration and no preparation delay,
        // unless a test adds its own info for a source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** A player as getInstance makes it, once its posted restore has run. */
    static MusicPlayer newPlayer() throws InterruptedException {
        MusicPlayer player = MusicPlayer.getInstance(app());
        drainTasks();
        return player;
    }

    static void drainTasks() throws InterruptedException {
        // Posts a latch countdown to TaskHandlerThread and waits up to 10 s for it, so earlier
        // posted work has had its turn; a timeout fails the assertion instead of hanging the test.
        CountDownLatch done = new CountDownLatch(1);
        TaskHandlerThread.getInstance().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void idleMain(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static Music music(long id, String url, int local) {
        // Every track gets the title "t" plus its id, e.g. t2, and a duration of 20000 to match
        // the shadow media length; url and local pass through unchanged.
        return new Music(id, "t" + id, "album", 20000, 100, "artist", url, null, local);
    }

    static ShadowMediaPlayer media(MusicPlayer player) {
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        return shadowOf(mp);
    }

    static boolean playingFrom(MusicPlayer player, String url) {
        // Compares DataSource values rather than raw strings, since the shadow records the source
        // as a DataSource.
        return DataSource.toDataSource(url).equals(media(player).getDataSource());
    }
}
