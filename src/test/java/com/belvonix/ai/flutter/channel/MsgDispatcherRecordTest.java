/*
 * Records end to end, from a Dart audio_record start message to a WAV file. A ShadowAudioRecord
 * source acts as the microphone and hands the recorder only bytes the test has spoken. The test
 * switches between record, pause and resume with different output routes, checking the route each
 * time. Between switches it waits until every spoken byte has come back to Dart on the data
 * channel. After stop it checks the state events, the levels, and the WAV header and body byte for
 * byte.
 */
package com.belvonix.ai.flutter.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;

import com.belvonix.ai.audio.base.RecordEngine;
import com.belvonix.ai.flutter.FreshProcess;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** audio_record from the Dart side through RecordEngine, RecordManager and RecordService. */
@RunWith(RobolectricTestRunner.class)
public class MsgDispatcherRecordTest {
    /** The microphone: hands out what the test "speaks", as much as each read asks. */
    private final ByteArrayOutputStream spoken = new ByteArrayOutputStream();
    /**
     * How many spoken bytes the source has handed out so far; read and written only under the
     * spoken lock.
     */
    private int heard;
    private DartSide dart;
    private AudioManager audio;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingReachesDartAndWavFileWithRoutes() throws Exception {
        // Installed before FreshProcess.start, so every AudioRecord the recorder creates reads
        // from this source.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                synchronized (spoken) {
                    // Gives at most what was asked and what is still unread. With nothing new it
                    // sleeps 5 ms outside the lock and returns 0, so the recording thread polls
                    // while speak can still add bytes.
                    int n = Math.min(size, spoken.size() - heard);
                    if (n > 0) {
                        System.arraycopy(spoken.toByteArray(), heard, data, offset, n);
                        heard += n;
                        return n;
                    }
                }
                sleep(5);
                return 0;
            }
        });
        Application app = FreshProcess.start();
        audio = app.getSystemService(AudioManager.class);
        FlutterEngine engine = new FlutterEngine(app);
        dart = DartSide.of(engine);
        MsgDispatcher.getInstance(app).init(engine);
        List<Integer> levels = Collections.synchronizedList(new ArrayList<>());
        List<File> files = Collections.synchronizedList(new ArrayList<>());
        // Levels are computed from the mean square of each chunk. A whole-period sine of peak p
        // has mean square p²/2: 8000²/2 = 3.2e7 gives 75.05 and 3000²/2 = 4.5e6 gives 66.5, kept
        // as 75 and 66.
        RecordEngine.getInstance(app).setProgressListener(levels::add);
        RecordEngine.getInstance(app).setResultListener(files::add);

        // 4000 samples are 8000 bytes each, a quarter second at 16 kHz.
        byte[] first = tone(4000, 8000);
        byte[] second = tone(4000, 3000);
        start("\"mode\":4,\"play_device\":3");       // record, phone speaker
        assertPhoneRoute(true);
        speak(first);
        // Waiting for the data rather than sleeping makes sure the whole first tone was read
        // before the pause, so none of it lands after.
        await(() -> data().length == first.length);
        start("\"mode\":2");                        // pause, Bluetooth
        assertPhoneRoute(false);
        start("\"mode\":3");                        // resume, phone speaker
        assertPhoneRoute(true);
        speak(second);
        await(() -> data().length == first.length + second.length);
        start("\"mode\":4,\"play_device\":4");       // pause, Bluetooth
        assertPhoneRoute(false);
        // Sent directly because start() always builds a start command with device 0.
        dart.sendString("app/message", "{\"action\":\"audio_record\",\"cmd\":\"stop\",\"data\":{}}");
        // Waits for both the finished file and the final IDLE state, since they arrive separately.
        await(() -> files.size() == 1 && states().contains("IDLE"));

        assertEquals(Arrays.asList("RECORDING", "PAUSE", "RECORDING", "PAUSE", "STOP", "FINISH", "IDLE"), states());
        byte[] all = concat(first, second);
        assertArrayEquals(all, data());
        // each chunk's level: 10*log10 of the mean square, peak 8000 -> 75, peak 3000 -> 66
        assertEquals(Arrays.asList(75, 66), levels);

        File wav = files.get(0);
        // The file sits in a folder named ai inside one named Record.
        assertEquals("ai", wav.getParentFile().getName());
        assertEquals("Record", wav.getParentFile().getParentFile().getName());
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // A 44-byte WAV header: the RIFF size counts everything after its first 8 bytes, 36 header
        // bytes plus the data; 16000 Hz mono 16-bit gives a byte rate of 16000 * 1 * 2 = 32000 and
        // a block align of 2.
        assertEquals(36 + all.length, h.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));        // PCM
        assertEquals(1, h.getShort(22));        // mono
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));      // byte rate
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(all.length, h.getInt(40));
        assertArrayEquals(all, Arrays.copyOfRange(bytes, 44, bytes.length));
    }

    private void start(String data) {
        DartSide.Packet reply = dart.sendString("app/message",
                "{\"action\":\"audio_record\",\"cmd\":\"start\",\"data\":{\"device\":0," + data + "}}");
        // The reply text doubles as the failure message so a rejected command shows why.
        assertTrue(reply.text(), reply.text().contains("success"));
    }

    private void assertPhoneRoute(boolean phone) {
        assertEquals(phone, audio.isSpeakerphoneOn());
        assertEquals(phone ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL, audio.getMode());
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (String m : dart.messages("app/message")) {
            if (m.contains("record_state")) {
                // Keeps only the record_state value of each status message, in the order Dart
                // received them.
                states.add(m.replaceAll(".*\"record_state\":\"(\\w+)\".*", "$1"));
            }
        }
        return states;
    }

    /** Everything native code sent on the binary data channel. */
    private byte[] data() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DartSide.Packet p : dart.log()) {
            // Replies are skipped, so only pushes from native code count.
            if (!p.reply && p.channel.equals("app/data")) {
                out.write(p.bytes(), 0, p.bytes().length);
            }
        }
        return out.toByteArray();
    }

    private void speak(byte[] pcm) {
        synchronized (spoken) {
            spoken.write(pcm, 0, pcm.length);
        }
    }

    /** 400 Hz at 16 kHz: whole periods of 40 samples, 16-bit little-endian. */
    private static byte[] tone(int samples, int peak) {
        // 40 samples per period at 16 kHz is 400 Hz, and 4000 samples are exactly 100 periods, so
        // each tone's mean square is exact.
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) Math.round(peak * Math.sin(2 * Math.PI * i / 40)));
        }
        return b.array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Runs the main looper (data goes to Dart through it) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Polls every 10 ms for up to 5 s of wall time, because the recorder runs on its own
        // thread outside the Robolectric clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }
}
