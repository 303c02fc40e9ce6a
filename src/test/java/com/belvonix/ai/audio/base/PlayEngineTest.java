/*
 * Tests PlayEngine's startup jingle with RecordingEngine in the singleton's place, capturing
 * transport calls as strings. FreshProcess binds the real music service. After init and start,
 * idling the main looper lets the browser connect, load the root's children and ask for the
 * jingle. The engine then stops it after three seconds. A second test releases before the
 * connection completes and expects only the stop.
 */
package com.belvonix.ai.audio.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.belvonix.ai.audio.R;
import com.belvonix.ai.flutter.FreshProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.callback.MediaBrowserListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayEngineTest {
    /**
     * Takes the engine's place and records what it would send on the transport controls, which do
     * not reach the session under Robolectric: url, channel and the thread.
     */
    public static class RecordingEngine extends PlayEngine {
        /**
         * Synchronized because the MsgDispatcher tests reuse this engine and calls can arrive from
         * the dispatcher's handler thread as well as the main thread.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public RecordingEngine(Context context) {
            super(context);
            // Set as the static instance so code that looks the engine up through getInstance
            // reaches this recorder rather than building its own.
            ReflectionHelpers.setStaticField(PlayEngine.class, "instance", this);
        }

        @Override
        public void playAudio(String url, int channel) {
            calls.add(url + " " + channel + " " + Thread.currentThread().getName());
        }

        @Override
        public void stopAudio() {
            calls.add("stop");
        }
    }

    @Test
    public void startupJingleComesFromTheServiceAndStopsAfterThreeSeconds() throws Exception {
        Application app = FreshProcess.start();
        RecordingEngine engine = new RecordingEngine(app);
        List<String> heard = new ArrayList<>();
        engine.setListener(new MediaBrowserListener() {
            @Override
            public void onMetadata(MediaMetadataCompat metadata) {
                heard.add("metadata " + metadata);
            }

            @Override
            public void onPlaybackState(PlaybackStateCompat playbackState) {
            }

            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                heard.add(parentId + " " + children.get(0).getMediaId());
            }
        });
        engine.init();
        engine.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected call: the raw resource's URI, channel -1, on the test's own thread, which is
        // the thread Robolectric runs the main looper on.
        String jingle = "android.resource://" + app.getPackageName() + "/" + R.raw.jinglebells + " -1 "
                + Thread.currentThread().getName();
        assertEquals(Collections.singletonList(jingle), engine.calls);
        assertEquals(Collections.singletonList("__ROOT__ " + R.raw.jinglebells), heard);
        // The session clears its metadata.
        ReflectionHelpers.<MediaControllerCompat.Callback>getField(engine, "controllerCallback").onMetadataChanged(null);
        // The controller callback is a private field, invoked directly with null; the listener
        // must receive that null unchanged.
        assertEquals("metadata null", heard.get(1));

        // The stop lands exactly at 3000 ms: nothing at 2999, then one more millisecond brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(1, engine.calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("stop", engine.calls.get(1));
    }

    @Test
    public void releaseBeforeTheBrowserConnectsLeavesNothingPending() throws Exception {
        RecordingEngine engine = new RecordingEngine(FreshProcess.start());
        engine.init();
        engine.start();
        // Release comes before any looper idling, so the browser has not connected yet, and no
        // jingle request may survive it.
        engine.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("stop"), engine.calls);
    }
}
