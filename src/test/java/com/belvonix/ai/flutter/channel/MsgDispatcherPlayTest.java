package com.belvonix.ai.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import app.bridge.EventMessenger;
import com.belvonix.ai.audio.base.PlayEngineTest.RecordingEngine;
import com.belvonix.ai.flutter.FreshProcess;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.engine.MusicServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** audio_play from the Dart side; the session's player and keys back to Dart. */
@RunWith(RobolectricTestRunner.class)
public class MsgDispatcherPlayTest {
    private Application app;
    private RecordingEngine engine;
    private DartSide dart;
    private AudioManager audio;
    private Looper dispatcherThread;

    @Before
    public void setUp() throws Exception {
        app = FreshProcess.start();
        engine = new RecordingEngine(app);
        // the service took its engine before the swap
        ReflectionHelpers.setField(MusicServiceImpl.getInstance(app), "playEngine", engine);
        FlutterEngine flutter = new FlutterEngine(app);
        dart = DartSide.of(flutter);
        MsgDispatcher.getInstance(app).init(flutter);
        audio = app.getSystemService(AudioManager.class);
        dispatcherThread = ReflectionHelpers.<HandlerThread>getField(MsgDispatcher.getInstance(app), "handlerThread")
                .getLooper();
    }

    private void play(String data) {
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
        assertEquals(0, after(699).size());
        assertEquals(Arrays.asList("/a.mp3 1 dispatcherThread"), after(1));

        play("\"device\":3,\"mode\":1");
        assertEquals("/a.mp3 1 " + Thread.currentThread().getName(), engine.calls.get(1));
    }

    @Test
    public void bluetoothDelayFollowsTheModeAndManufacturer() {
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(true);
        play("\"device\":4,\"mode\":4,\"delay\":200");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(0, after(899).size());
        assertEquals(1, after(1).size());

        ShadowBuild.setManufacturer("Xiaomi");
        play("\"device\":4,\"mode\":2");
        assertEquals(1, after(100).size());
        assertEquals(2, after(1).size());
    }

    @Test
    public void playStatesAndMediaKeyReleasesReachDart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaSessionCompat.Callback session = ReflectionHelpers.getField(MusicServiceImpl.getInstance(app),
                "sessionCallback");
        session.onPlayFromMediaId(File.createTempFile("voice", ".mp3").getPath(), new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(ReflectionHelpers.<MediaPlayer>getField(MusicServiceImpl.getInstance(app), "mediaPlayer"))
                .invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        int[][] keys = {{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY}};
        for (int[] key : keys) {
            session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(key[0], key[1])));
        }

        List<String> sent = new ArrayList<>();
        for (String message : dart.messages(EventMessenger.CHANNEL)) {
            if (message.contains("play_state") || message.contains("media_button")) {
                sent.add(message);
            }
        }
        assertEquals(Arrays.asList("{\"event\":\"audio_play\",\"play_state\":100}",
                "{\"event\":\"audio_play\",\"play_state\":101}", "{\"event\":\"audio_play\",\"play_state\":-100}",
                "{\"event\":\"audio_play\",\"play_state\":101}", "{\"event\":\"media_button\",\"button_code\":87}",
                "{\"event\":\"media_button\",\"button_code\":126}"), sent);
    }
}
