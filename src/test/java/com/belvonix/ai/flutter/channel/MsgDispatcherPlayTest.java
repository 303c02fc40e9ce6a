/*
 * Sends audio_play start messages as Dart would. It checks the audio route set at once and how
 * long MsgDispatcher waits before calling PlayEngine, whose calls RecordingEngine records. Delayed
 * plays run on the dispatcher's handler thread, so each check advances the main looper's clock and
 * then drains that thread's looper.
 */
package com.belvonix.ai.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Looper;

import app.bridge.EventMessenger;
import com.belvonix.ai.audio.base.PlayEngineTest.RecordingEngine;
import com.belvonix.ai.flutter.FreshProcess;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** audio_play from the Dart side: the route and the delay before the engine plays. */
@RunWith(RobolectricTestRunner.class)
public class MsgDispatcherPlayTest {
    private Application app;
    private RecordingEngine engine;
    private DartSide dart;
    private AudioManager audio;
    /**
     * Looper of MsgDispatcher's handler thread, read by reflection so the test can run the work
     * posted to it.
     */
    private Looper dispatcherThread;

    @Before
    public void setUp() throws Exception {
        app = FreshProcess.start();
        engine = new RecordingEngine(app);
        FlutterEngine flutter = new FlutterEngine(app);
        dart = DartSide.of(flutter);
        MsgDispatcher.getInstance(app).init(flutter);
        audio = app.getSystemService(AudioManager.class);
        dispatcherThread = ReflectionHelpers.<HandlerThread>getField(MsgDispatcher.getInstance(app), "handlerThread")
                .getLooper();
    }

    private void play(String data) {
        // Every play asks for /a.mp3 on voice channel 1; callers add device, mode and an optional
        // delay.
        dart.sendString(EventMessenger.CHANNEL, "{\"action\":\"audio_play\",\"cmd\":\"start\",\"data\":"
                + "{\"path\":\"/a.mp3\",\"voice_channel\":1," + data + "}}");
    }

    /** Lets the clock run on and the dispatcher thread catch up. */
    private List<String> after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(dispatcherThread).idle();
        return engine.calls;
    }

    @Test
    public void phoneSpeakerWaitsOnlyWhenTheModeChanges() {
        play("\"device\":3,\"mode\":1");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // Switching from normal to in-communication mode holds the play back 700 ms, and it then
        // runs on the handler thread.
        assertEquals(0, after(699).size());
        assertEquals(Arrays.asList("/a.mp3 1 dispatcherThread"), after(1));

        play("\"device\":3,\"mode\":1");
        // The same request again finds the mode already set, so it plays at once on the calling
        // thread.
        assertEquals("/a.mp3 1 " + Thread.currentThread().getName(), engine.calls.get(1));
    }

    @Test
    public void bluetoothDelayFollowsTheModeAndManufacturer() {
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(true);
        play("\"device\":4,\"mode\":4,\"delay\":200");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        // 900 ms here, 200 more than the speaker case, with a delay of 200 in the message.
        assertEquals(0, after(899).size());
        assertEquals(1, after(1).size());

        ShadowBuild.setManufacturer("Xiaomi");
        play("\"device\":4,\"mode\":2");
        // With the manufacturer changed through ShadowBuild, mode 2 plays after 101 ms: nothing at
        // 100, the call at 101.
        assertEquals(1, after(100).size());
        assertEquals(2, after(1).size());
    }
}
