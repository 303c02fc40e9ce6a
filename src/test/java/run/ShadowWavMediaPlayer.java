/*
 * Gives every media source the app sets a duration read from its WAV header, so playback in
 * virtual time lasts as long as the sound does. Both setDataSource overloads register a MediaInfo
 * only when none exists and then defer to ShadowMediaPlayer, while wavMillis walks the RIFF chunks
 * for the byte rate and the data length.
 */
package run;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's media decoder. Robolectric's MediaPlayer plays a source for as long as
 * it is told; this tells it the duration that the source's own WAV header gives, read from the
 * file, the content URI, or the asset descriptor (from its start offset, within its length). A
 * source that cannot be read fails with an IOException, as on a phone; so does one that is not a
 * WAV file, since nothing here decodes other formats. A source that a test describes itself
 * (ShadowMediaPlayer.addMediaInfo, setMediaInfoProvider) keeps that description. Registered for
 * every run in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowWavMediaPlayer extends ShadowMediaPlayer {
    @Override
    public void setDataSource(DataSource source) throws IOException {
        if (getMediaInfo(source) == null) {
            // The source's private string decides how to open it: anything containing "://", such
            // as an android.resource URI, goes through the content resolver, and anything else is
            // treated as a file path.
            String name = ReflectionHelpers.getField(source, "dataSource");
            try (InputStream in = name.contains("://")
                    ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(name))
                    : new FileInputStream(name)) {
                // The 0 is the preparation delay, so preparing finishes on the next looper task.
                addMediaInfo(source, new MediaInfo(wavMillis(new DataInputStream(in)), 0));
            }
        }
        // An unreadable or non-WAV source throws before this line, so the player never takes it.
        super.setDataSource(source);
    }

    @Implementation
    protected void setDataSource(AssetFileDescriptor descriptor) throws IOException {
        DataSource source = DataSource.toDataSource(descriptor);
        if (getMediaInfo(source) == null) {
            // Not closed: closing the stream would close the descriptor the player was given.
            InputStream in = descriptor.createInputStream();
            addMediaInfo(source, new MediaInfo(wavMillis(new DataInputStream(in)), 0));
        }
        super.setDataSource(descriptor);
    }

    /** The length of the data chunk over the byte rate of the fmt chunk. */
    private static int wavMillis(DataInputStream in) throws IOException {
        byte[] chunk = new byte[12];
        in.readFully(chunk);
        // The first 12 bytes are the RIFF header: its tag, the file size, then the WAVE form type.
        if (!"RIFF".equals(text(chunk, 0)) || !"WAVE".equals(text(chunk, 8))) {
            throw new IOException("not a WAV file");
        }
        long byteRate = 0;
        while (true) {
            in.readFully(chunk, 0, 8);
            // Each chunk header is a 4-byte tag followed by a little-endian size, which is read as
            // unsigned.
            long size = Integer.toUnsignedLong(ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            // For example, 88200 data bytes at a byte rate of 44100 give 88200 * 1000 / 44100 =
            // 2000 ms; a data chunk seen before any fmt chunk is skipped instead, which avoids
            // dividing by zero.
            if ("data".equals(text(chunk, 0)) && byteRate > 0) {
                return (int) (size * 1000 / byteRate);
            }
            if ("fmt ".equals(text(chunk, 0))) {
                byte[] format = new byte[(int) size];
                in.readFully(format);
                // The byte rate follows the 2-byte format tag, the 2-byte channel count and the
                // 4-byte sample rate, at offset 8 of the fmt body.
                byteRate = Integer.toUnsignedLong(ByteBuffer.wrap(format, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            } else {
                // Chunk bodies are padded to even length, so a size of 7 skips 8 bytes; running
                // out of chunks ends in an EOFException from readFully.
                in.skipBytes((int) (size + (size & 1)));
            }
        }
    }

    private static String text(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }
}
