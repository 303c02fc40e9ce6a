/*
 * Exercises MsgDispatcher from the Dart side through DartSide. String messages on the messenger
 * channel get JSON replies, and method calls on the registrar channel get JSON method-codec
 * envelopes. Native code pushes events back on the messenger channel, or on the bridge channel for
 * data. Each test starts from FreshProcess, so the dispatcher, engines and music service are new.
 */
package com.belvonix.ai.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import app.bridge.ChannelRegistrar;
import app.bridge.EventBridge;
import app.bridge.EventMessenger;
import com.belvonix.ai.flutter.FlutterExtActivity;
import com.belvonix.ai.flutter.FreshProcess;
import io.flutter.embedding.engine.dart.DartSide;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.engine.MusicServiceImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Dart plays its side through the engine FlutterExtActivity initialised MsgDispatcher on. */
@RunWith(RobolectricTestRunner.class)
public class MsgDispatcherTest {
    private Application app;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        app = FreshProcess.start();
        dart = DartSide.of(Robolectric.buildActivity(FlutterExtActivity.class).setup().get().getFlutterEngine());
    }

    private JSONObject message(String json) throws Exception {
        DartSide.Packet reply = dart.sendString(EventMessenger.CHANNEL, json);
        // Every message sent through here must be answered; messages the dispatcher drops are sent
        // with sendString directly.
        assertTrue(reply.arrived());
        return new JSONObject(reply.text());
    }

    private String method(String name, Object arguments) {
        // The reply text is the JSON method codec's envelope: a one-element array on success, or
        // code, message and details on error.
        return dart.invokeMethod(ChannelRegistrar.CHANNEL, name, arguments).text();
    }

    @Test
    public void knownActionsAnswerSuccessAndQuerySendsTheKnownDevice() throws Exception {
        for (String action : new String[] {"bluetooth", "audio_record", "audio_play"}) {
            // Even a cmd of none gets a success reply echoing action and cmd, for each of the
            // three known actions.
            JSONObject reply = message("{\"action\":\"" + action + "\",\"cmd\":\"none\",\"data\":{}}");
            assertEquals(action + " none success",
                    reply.getString("action") + " " + reply.getString("cmd") + " " + reply.getString("result"));
        }

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // An A2DP output device is added and the main looper idled, so anything the addition posts
        // has run before the query.
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder()
                .setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build(), true);
        shadowOf(Looper.getMainLooper()).idle();
        int before = dart.messages(EventMessenger.CHANNEL).size();
        assertEquals("success", message("{\"action\":\"bluetooth\",\"cmd\":\"query\",\"data\":{}}").getString("result"));
        List<String> sent = dart.messages(EventMessenger.CHANNEL);
        // The query replies success and also pushes exactly one device message, code 300 with
        // isconnected true.
        assertEquals(before + 1, sent.size());
        JSONObject device = new JSONObject(sent.get(before));
        assertEquals(300, device.getInt("code"));
        assertTrue(device.getBoolean("isconnected"));

        // The boolean picks the channel: true goes to the bridge channel, false to the messenger
        // channel as a plain string.
        MsgDispatcher.getInstance(app).sendMessage("on data", true);
        MsgDispatcher.getInstance(app).sendMessage("on message", false);
        assertEquals(Collections.singletonList("on data"), dart.messages(EventBridge.CHANNEL));
        sent = dart.messages(EventMessenger.CHANNEL);
        assertEquals("on message", sent.get(sent.size() - 1));
    }

    /** Dart asks, MsgDispatcher routes, PlayEngine's controller reaches the session, states come back. */
    @Test
    public void audioPlayGoesThroughTheSessionAndItsStatesReachDart() throws Exception {
        // A file path, resolved against the test's working directory.
        String path = "src/main/res/raw/jinglebells.wav";
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", message("{\"action\":\"audio_play\",\"cmd\":\"start\",\"data\":{\"path\":\""
                + path + "\",\"device\":3,\"mode\":1,\"voice_channel\":0}}").getString("result"));
        MusicServiceImpl service = MusicServiceImpl.getInstance(app);
        ShadowMediaPlayer player = shadowOf(ReflectionHelpers.<MediaPlayer>getField(service, "mediaPlayer"));
        // Device 3 with mode 1 changes the route, so the play waits 700 ms on the main clock and
        // is then posted to the dispatcher thread. That looper is drained, then the main looper
        // once more so the session's player acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(ReflectionHelpers.<HandlerThread>getField(MsgDispatcher.getInstance(app), "handlerThread")
                .getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        // Voice channel 0 leaves the left volume at 1 and silences the right.
        assertEquals(1f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);

        message("{\"action\":\"audio_play\",\"cmd\":\"pause\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isReallyPlaying());
        message("{\"action\":\"audio_play\",\"cmd\":\"resume\",\"data\":{}}");
        // Playback is back within 999 ms; only after the full second must the last two messages be
        // play states 100 then 101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(player.isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        List<String> sent = dart.messages(EventMessenger.CHANNEL);
        assertEquals(Arrays.asList(playState(100), playState(101)), sent.subList(sent.size() - 2, sent.size()));
    }

    /** Media keys the system routes to the active session: only NEXT and PLAY releases reach Dart. */
    @Test
    public void mediaKeyReleasesReachDart() {
        MediaSessionManager sessions = app.getSystemService(MediaSessionManager.class);
        // The NEXT press and the volume key release must produce nothing; 87 and 126 are Android's
        // key codes for MEDIA_NEXT and MEDIA_PLAY.
        int[][] keys = {{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY}};
        int before = dart.messages(EventMessenger.CHANNEL).size();
        for (int[] key : keys) {
            // Sent through MediaSessionManager as the system would, so they reach the app only
            // through its active media session.
            sessions.dispatchMediaKeyEventAsSystemService(new KeyEvent(key[0], key[1]));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = dart.messages(EventMessenger.CHANNEL);
        assertEquals(Arrays.asList("{\"event\":\"media_button\",\"button_code\":87}",
                "{\"event\":\"media_button\",\"button_code\":126}"), sent.subList(before, sent.size()));
    }

    private static String playState(int state) {
        // Built as exact text, so the key order must match what native code sends.
        return "{\"event\":\"audio_play\",\"play_state\":" + state + "}";
    }

    @Test
    public void badMessagesAnswerFailOrNothing() throws Exception {
        // Missing data makes the handler fail: the reply carries result fail and event exception,
        // and the same object is also pushed on the channel.
        JSONObject reply = message("{\"action\":\"audio_play\",\"cmd\":\"stop\"}");
        assertEquals("fail", reply.getString("result"));
        assertEquals("exception", reply.getString("event"));
        List<String> sent = dart.messages(EventMessenger.CHANNEL);
        // Both sides go through JSONObject, so the comparison holds whatever the key order.
        assertEquals(reply.toString(), new JSONObject(sent.get(sent.size() - 1)).toString());

        reply = message("{\"action\":\"audio_record\",\"cmd\":\"start\",\"data\":{\"mode\":2,\"device\":2}}");
        assertEquals("fail", reply.getString("result"));
        assertTrue(reply.getString("errorInfo").length() > 0);

        // An unknown action and a null message get no reply at all.
        assertFalse(dart.sendString(EventMessenger.CHANNEL, "{\"action\":\"x\",\"cmd\":\"y\",\"data\":{}}").arrived());
        assertFalse(dart.sendString(EventMessenger.CHANNEL, null).arrived());
    }

    @Test
    public void methodChannelAnswersEachMethodAsWritten() throws Exception {
        assertEquals("[\"success\"]", method("goBluetoothSysSettings", null));
        // Each settings method starts the matching system settings screen from the Application,
        // which Robolectric records as the next started activity.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("[\"success\"]", method("goToOpenGPS", null));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("[\"success\"]", method("startMonitor", null));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The answer follows the default adapter's state at the moment of the call.
        assertEquals("[true]", method("isBluetoothEnabled", null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("[false]", method("isBluetoothEnabled", null));

        assertEquals("[\"success\"]", method("uiAction", 3));
        // A string where an int is expected comes back as an error envelope whose message names
        // Integer.
        JSONArray error = new JSONArray(method("uiAction", "3"));
        assertEquals("error", error.getString(0));
        assertTrue(error.getString(1).contains("Integer"));

        // send and method echo their argument after a fixed prefix, the list serialised as JSON.
        assertEquals("[\"MethodChannelPlugin收到：hi\"]", method("send", "hi"));
        assertEquals("[\"MethodChannelPlugin收到：[1,2]\"]", method("method", new JSONArray("[1,2]")));
        DartSide.Packet other = dart.invokeMethod(ChannelRegistrar.CHANNEL, "other", null);
        // An unhandled method still gets a reply, but one with no payload, which Flutter reads as
        // not implemented.
        assertTrue(other.arrived());
        assertNull(other.bytes());
    }
}
