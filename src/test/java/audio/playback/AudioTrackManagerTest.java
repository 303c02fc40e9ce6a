/*
 * Checks AudioTrackManager's PCM playback in three cases. A file path given as a media ID to
 * MusicServiceImpl's session callback plays through the AudioTrack after a block of silence, and
 * then the track pauses. A second startPlay during playback closes the first file and plays the
 * second to its end. release during playback lets the handler thread end with no uncaught
 * exception. Audio reaching the track is captured by a ShadowAudioTrack listener into a buffer
 * guarded by its own monitor, since writes may come from another thread. Each test clears the
 * static instance first so it gets a fresh manager and thread.
 */
package audio.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.session.MediaSessionCompat;

import com.belvonix.ai.flutter.FreshProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import media.engine.MusicServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackManagerTest {
    @Test
    public void pcmFromTheSessionIsWrittenAfterSilenceThenTheTrackPauses() throws Exception {
        ReflectionHelpers.setStaticField(AudioTrackManager.class, "instance", null);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        // i % 251 + 1 gives bytes 1 to 251 and never 0, so the file's data cannot be confused with
        // the zero silence before it.
        byte[] pcm = new byte[5000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i % 251 + 1);
        }
        File file = File.createTempFile("voice", ".pcm");
        Files.write(file.toPath(), pcm);

        // The session callback is taken from MusicServiceImpl by reflection, and the file path is
        // passed as the media ID.
        Application app = FreshProcess.start();
        MediaSessionCompat.Callback session =
                ReflectionHelpers.getField(MusicServiceImpl.getInstance(app), "sessionCallback");
        session.onPlayFromMediaId(file.getPath(), new Bundle());
        AudioTrack track = ReflectionHelpers.getField(AudioTrackManager.getInstance(), "audioTrack");
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s; reaching PAUSED is taken as the end of playback.
        while (track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        ShadowAudioTrack.removeAudioDataListener(listener);

        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        byte[] out;
        synchronized (written) {
            out = written.toByteArray();
        }
        int silence = out.length - pcm.length;
        // Whatever precedes the PCM is the silence: exactly twice getMinBufferSize for these
        // arguments, all zero, with the file following byte for byte.
        assertEquals(2 * AudioTrack.getMinBufferSize(16000, 2, 2), silence);
        assertArrayEquals(new byte[silence], Arrays.copyOf(out, silence));
        assertArrayEquals(pcm, Arrays.copyOfRange(out, silence, out.length));
    }

    private static File pcm(int fill) throws Exception {
        byte[] pcm = new byte[3000];
        for (int i = 0; i < pcm.length; i++) {
            // A nonzero fill gives a constant file, so pcm(-1) is all 0xFF bytes; 0 gives the 1 to
            // 251 pattern.
            pcm[i] = (byte) (fill != 0 ? fill : i % 251 + 1);
        }
        File file = File.createTempFile("voice", ".pcm");
        Files.write(file.toPath(), pcm);
        return file;
    }

    private static AudioTrackManager freshTrack() {
        ReflectionHelpers.setStaticField(AudioTrackManager.class, "instance", null);
        AudioTrackManager manager = AudioTrackManager.getInstance();
        // createTrack must run before startPlay when the manager is driven directly rather than
        // through the session.
        manager.createTrack();
        return manager;
    }

    /** Whether this process holds the file open: Linux lists each descriptor's target in /proc. */
    private static boolean held(File file) throws Exception {
        // Works only where /proc/self/fd exists; there each entry's canonical path is the open
        // file it points to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSecondStartDuringPlaybackClosesTheFirstFileAndPlaysTheSecondWhole() throws Exception {
        AudioTrackManager manager = freshTrack();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        File first = pcm(-1);
        File file = pcm(0);
        byte[] second = Files.readAllBytes(file.toPath());
        manager.startPlay(first.getPath());
        // The 300 ms pause lets the first file start playing before the second start arrives.
        Thread.sleep(300);
        manager.startPlay(file.getPath());
        // Sampled right after the second startPlay returns, so the first file must already be
        // closed by then.
        boolean firstHeld = held(first);
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens once the handler has run everything queued before this task.
        ReflectionHelpers.<Handler>getField(manager, "handler").post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        ShadowAudioTrack.removeAudioDataListener(listener);

        byte[] out;
        synchronized (written) {
            out = written.toByteArray();
        }
        assertFalse(firstHeld);
        // Only the tail is compared: output from the first file and any silence may come before,
        // but the second file must appear whole at the end.
        assertArrayEquals(second, Arrays.copyOfRange(out, out.length - second.length, out.length));
    }

    @Test
    public void releaseDuringPlaybackLeavesTheAudioThreadToEndWithoutAnException() throws Exception {
        AudioTrackManager manager = freshTrack();
        HandlerThread thread = ReflectionHelpers.getField(manager, "handlerThread");
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        // Records an exception escaping on the audio thread instead of letting it go unseen.
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.set(e));
        manager.startPlay(pcm(0).getPath());
        Thread.sleep(300);
        manager.release();
        // Waits up to 10 s for the thread to end after release; any exception thrown meanwhile
        // makes the assertion fail.
        thread.join(10000);
        assertNull(uncaught.get());
    }
}
