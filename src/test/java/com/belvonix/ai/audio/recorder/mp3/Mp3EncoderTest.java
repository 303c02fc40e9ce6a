/*
 * Runs the native MP3 encoder on one second of a 440 Hz tone fed in 1600-sample chunks, then
 * parses the output frame by frame. It checks that the output holds only MPEG-2 layer III frames
 * at 16 kHz, in a number that fits the tone's length.
 */
package com.belvonix.ai.audio.recorder.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Plain JUnit: the real libnolo_mp3lame from java.library.path (Robolectric would stub natives). */
public class Mp3EncoderTest {
    private static final int RATE = 16000;
    /**
     * MPEG-2 layer III bitrates in kbit/s, indexed by the four bitrate bits of a frame header;
     * index 0 is the free format.
     */
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    @Test
    public void encodesToneIntoMp3Frames() {
        // before init (or after close) lame reports -3, "lame_init_params() not called"
        Mp3Encoder.close();
        assertEquals(-3, Mp3Encoder.encode(new short[16], new short[16], 16, new byte[1024]));
        assertEquals(-3, Mp3Encoder.flush(new byte[8192]));

        Mp3Encoder.init(RATE, 1, 32, RATE);
        short[] tone = new short[RATE]; // 1 s of 440 Hz
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int off = 0; off < tone.length; off += 1600) {
            short[] part = java.util.Arrays.copyOfRange(tone, off, off + 1600);
            // The same mono buffer goes in as both channels; each chunk is 100 ms at 16 kHz, ten
            // chunks in all.
            int n = Mp3Encoder.encode(part, part, part.length, buf);
            assertTrue(n >= 0);
            mp3.write(buf, 0, n);
        }
        int n = Mp3Encoder.flush(buf);
        assertTrue(n > 0);
        mp3.write(buf, 0, n);
        Mp3Encoder.close();

        byte[] b = mp3.toByteArray();
        // walk MPEG-2 layer III frames (576 samples each) from the first byte to the last
        int frames = 0;
        int pos = 0;
        while (pos < b.length) {
            assertEquals(0xFF, b[pos] & 0xFF);
            assertEquals(0xF2, b[pos + 1] & 0xFE); // sync, MPEG-2, layer III
            int kbps = MPEG2_L3_KBPS[(b[pos + 2] >> 4) & 0x0F];
            assertEquals(2, (b[pos + 2] >> 2) & 0x03); // 16 kHz
            // Frame length in bytes is 72 * bitrate / sample rate plus the padding bit, so a 32
            // kbps frame is 72 * 32000 / 16000 = 144 bytes, or 145 when padded.
            pos += 72 * kbps * 1000 / RATE + ((b[pos + 2] >> 1) & 1);
            frames++;
        }
        // Landing exactly on the end means the last frame is complete and no bytes lie outside
        // frames.
        assertEquals(b.length, pos);
        // 16000 / 576 = 27 whole frames, so 28 frames hold the tone.
        int toneFrames = RATE / 576 + 1;
        // plus the encoder delay and the flushed tail, at most a few frames
        assertTrue("frames " + frames, frames >= toneFrames && frames <= toneFrames + 4);
    }
}
