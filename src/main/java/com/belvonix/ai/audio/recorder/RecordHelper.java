/*
 * Records audio from an AudioRecord into a WAV file on a dedicated thread, one recording at a time
 * through a shared singleton. start checks the state, builds and starts the AudioRecord, opens the
 * file with a 44-byte placeholder header and launches the read loop. pause, resume and stop only
 * change the shared volatile state under lock, and the loop reacts to it. The loop writes each
 * chunk to the file and hands it to the PCM, encoded and level listeners, then seeks back to write
 * the real header. The state runs IDLE, RECORDING, optionally PAUSE, then STOP and FINISH, and
 * back to IDLE; errors report onError and also return to IDLE.
 */
package com.belvonix.ai.audio.recorder;

import android.annotation.SuppressLint;
import android.media.AudioRecord;

import listener.RecorderEncodedCallback;
import listener.RecorderPcmCallback;
import listener.RecorderProgressCallback;
import listener.RecorderResultCallback;
import listener.RecorderStateCallback;

import util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Runs one recording at a time: an AudioRecord read loop on its own thread that writes a WAV
 * file and hands each chunk, its level and the state changes to the listeners.
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    /**
     * Size of the PCM WAV header. start reserves these bytes and record overwrites them once the
     * data length is known.
     */
    private static final int WAV_HEADER_SIZE = 44;

    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile RecordHelper instance;

    /**
     * Monitor for the pause wait in record. resume and stop notify on it after changing the state.
     */
    private final Object lock = new Object();
    /**
     * volatile because the record thread polls it while other threads change it.
     */
    private volatile RecordState state = RecordState.IDLE;
    private Thread recordThread;

    /**
     * Package-private listeners, set through RecordService and read by the record thread without
     * locking; any of them may be null.
     */
    RecorderStateCallback stateListener;
    RecorderPcmCallback pcmListener;
    RecorderEncodedCallback encodedListener;
    RecorderProgressCallback progressListener;
    RecorderResultCallback resultListener;

    private RecordHelper() {
    }

    public static RecordHelper getInstance() {
        if (instance == null) {
            synchronized (RecordHelper.class) {
                if (instance == null) {
                    instance = new RecordHelper();
                }
            }
        }
        return instance;
    }

    public RecordState getState() {
        return state;
    }

    /**
     * Starts recording into filePath. Ignored unless idle; a previous recording still writing its
     * file is waited for first.
     */
    @SuppressLint("MissingPermission")
    public void start(String filePath, RecordConfig config) {
        // A thread from an earlier recording may still be finishing its file after stop. Waiting
        // up to 2 s lets it reach its final IDLE before the check below. The join is skipped on
        // the record thread itself, where it would only wait out the timeout, and while a
        // recording is still running, since that loop won't end by itself.
        Thread previous = recordThread;
        if (previous != null && previous != Thread.currentThread()
                && state != RecordState.RECORDING && state != RecordState.PAUSE) {
            try {
                previous.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        // This also rejects the call when the previous thread did not reach IDLE within the wait.
        if (state != RecordState.IDLE) {
            LogUtil.e(TAG, "start: state is " + state.name());
            return;
        }
        // getMinBufferSize returns a negative error code for an unsupported combination of rate,
        // channel and encoding. The minimum is also used as the size of each read.
        int bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), config.getChannelConfig(), config.getEncodingConfig());
        if (bufferSize <= 0) {
            notifyError("unsupported audio format, min buffer size " + bufferSize);
            return;
        }
        AudioRecord audioRecord;
        try {
            // The constructor may throw for a bad argument. Catching it keeps start from throwing
            // to its caller.
            audioRecord = new AudioRecord(config.getAudioSource(), config.getSampleRate(),
                    config.getChannelConfig(), config.getEncodingConfig(), bufferSize);
        } catch (RuntimeException e) {
            notifyError("AudioRecord: " + e.getMessage());
            return;
        }
        // A record that failed to initialize is released before returning, so its native resources
        // are not held.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            notifyError("AudioRecord not initialized, source " + config.getSource());
            return;
        }
        File file = new File(filePath);
        RandomAccessFile out;
        try {
            File dir = file.getParentFile();
            // Only a missing directory that mkdirs cannot create is fatal.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            out = new RandomAccessFile(file, "rw");
            // Truncates any older file at this path, so no stale bytes can remain past the new
            // data.
            out.setLength(0);
            // Placeholder header, overwritten later by record. The PCM therefore always starts at
            // byte 44.
            out.write(new byte[WAV_HEADER_SIZE]);
        } catch (IOException e) {
            audioRecord.release();
            notifyError("cannot write " + filePath + ": " + e.getMessage());
            return;
        }
        // If capture cannot start, the half-made file is closed and deleted as well as the record
        // being released.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            audioRecord.release();
            closeQuietly(out);
            file.delete();
            notifyError("AudioRecord start: " + e.getMessage());
            return;
        }
        // RECORDING is set before the thread starts, so a second start made meanwhile is refused.
        changeState(RecordState.RECORDING);
        recordThread = new Thread(() -> record(audioRecord, bufferSize, out, file, config), "RecordThread");
        recordThread.start();
    }

    /**
     * Only the state changes here. The record thread stops the AudioRecord when it sees PAUSE.
     */
    public void pause() {
        synchronized (lock) {
            if (state != RecordState.RECORDING) {
                return;
            }
            changeState(RecordState.PAUSE);
        }
    }

    public void resume() {
        synchronized (lock) {
            if (state != RecordState.PAUSE) {
                return;
            }
            changeState(RecordState.RECORDING);
            // Wakes the record thread waiting in its pause loop.
            lock.notifyAll();
        }
    }

    /**
     * Ends the loop; the thread then finishes the file and reports STOP, FINISH and IDLE.
     */
    public void stop() {
        synchronized (lock) {
            if (state != RecordState.RECORDING && state != RecordState.PAUSE) {
                return;
            }
            // Set directly rather than through changeState. Listeners hear STOP from the record
            // thread only after the file is finished.
            state = RecordState.STOP;
            // Wakes a paused loop so it can see STOP and exit.
            lock.notifyAll();
        }
    }

    /**
     * Body of the record thread. It owns audioRecord and out until it ends, and releases both in
     * finally whatever happens.
     */
    private void record(AudioRecord audioRecord, int bufferSize, RandomAccessFile out, File file, RecordConfig config) {
        // Reused for every read. Each chunk handed on is a copy, so listeners may keep it.
        byte[] buffer = new byte[bufferSize];
        // Counts the PCM bytes written after the header, for the size fields in wavHeader.
        long dataSize = 0;
        // Tracks whether the AudioRecord is capturing. This way stop runs once on pause,
        // startRecording runs again on resume, and finally stops it only if needed.
        boolean capturing = true;
        String error = null;
        try {
            while (true) {
                if (state == RecordState.STOP) {
                    break;
                }
                // Capture is stopped during a pause, so no audio from the pause reaches the file.
                if (state == RecordState.PAUSE) {
                    if (capturing) {
                        audioRecord.stop();
                        capturing = false;
                    }
                    synchronized (lock) {
                        // The loop guards against spurious wakeups and ends on RECORDING or STOP.
                        while (state == RecordState.PAUSE) {
                            lock.wait();
                        }
                    }
                    continue;
                }
                // Back from a pause, capture restarts before the next read.
                if (!capturing) {
                    audioRecord.startRecording();
                    capturing = true;
                }
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative value is an AudioRecord error code. The loop ends, and the header is
                // still written below, but the result listener is not called.
                if (read < 0) {
                    error = "AudioRecord read error " + read;
                    break;
                }
                // Zero bytes means nothing new yet, so the loop reads again.
                if (read == 0) {
                    continue;
                }
                // Only the bytes actually read are copied, so neither the file nor the listeners
                // see leftovers from an earlier, longer read.
                byte[] chunk = Arrays.copyOf(buffer, read);
                out.write(chunk);
                dataSize += read;
                if (pcmListener != null) {
                    pcmListener.onPcmData(chunk);
                }
                if (encodedListener != null) {
                    encodedListener.onEncodedData(chunk);
                }
                if (progressListener != null) {
                    // The level is computed only when a progress listener is set.
                    progressListener.onProgress(level(chunk, read));
                }
            }
            out.seek(0);
            // The data length is now known, so the real header replaces the zero placeholder. For
            // example, one second of mono 16-bit audio at 16000 Hz gives 32000 data bytes and a
            // RIFF size of 32036.
            out.write(wavHeader(dataSize, config));
        } catch (IOException e) {
            error = "write " + file + ": " + e.getMessage();
        } catch (InterruptedException e) {
            // Only the pause wait throws this, when the thread is interrupted.
            error = "recording interrupted";
        } finally {
            // finally runs on every path, so the device and file are always released here,
            // stopping capture first only if it is still on.
            if (capturing) {
                audioRecord.stop();
            }
            audioRecord.release();
            closeQuietly(out);
        }
        // State is set to IDLE before onError, so a start made from inside onError on this thread
        // is accepted. changeState then reports IDLE.
        if (error != null) {
            state = RecordState.IDLE;
            notifyError(error);
            changeState(RecordState.IDLE);
            return;
        }
        // Listeners see STOP, FINISH, then the file, then IDLE, all on this thread. A start before
        // the final IDLE is refused; from another thread, start first waits on this thread through
        // join.
        changeState(RecordState.STOP);
        changeState(RecordState.FINISH);
        LogUtil.info(TAG, "record finished: " + file.getAbsolutePath() + " data bytes " + dataSize);
        if (resultListener != null) {
            resultListener.onResult(file);
        }
        changeState(RecordState.IDLE);
    }

    /**
     * Level of a 16-bit little-endian chunk in dB of its RMS amplitude, 0 for silence.
     */
    static int level(byte[] chunk, int length) {
        long sum = 0;
        // Bytes are taken in pairs, and an odd trailing byte is ignored.
        int samples = length / 2;
        for (int i = 0; i < samples * 2; i += 2) {
            // The low byte is read unsigned and the high byte is sign-extended by the shift, then
            // the result is cast to short. For example, bytes 0x00, 0x80 give -32768.
            int sample = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
            // long because a single square reaches about 1.07e9 and a chunk adds many of them.
            sum += (long) sample * sample;
        }
        // An empty or all-zero chunk returns 0 before log10 could be taken of zero.
        if (samples == 0 || sum == 0) {
            return 0;
        }
        // 10·log10 of the mean square equals 20·log10 of the RMS. For example, every sample at
        // ±1000 gives a mean square of 1e6 and 60 dB, and a full-scale 32767 square wave gives
        // about 90.
        double db = 10 * Math.log10((double) sum / samples);
        // A mean square below 1, such as one sample of 1 among four, gives a negative dB that is
        // clamped to 0. The cast truncates the fraction.
        return (int) Math.max(0, db);
    }

    /**
     * Builds the 44-byte little-endian PCM header for dataSize bytes of audio in the config's
     * format.
     */
    static byte[] wavHeader(long dataSize, RecordConfig config) {
        int channels = config.getChannelCount();
        int bits = config.getBitsPerSample();
        // With the defaults this is 16000 × 1 × 16 / 8 = 32000 bytes per second.
        int byteRate = config.getSampleRate() * channels * bits / 8;
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is dataSize + 36, the file length minus the 8 bytes of RIFF id and size
        // field. The fmt chunk is 16 bytes with format 1 (PCM). Block align is channels × bits /
        // 8, which is 2 for mono 16-bit.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (dataSize + 36))
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) 1).putShort((short) channels)
                .putInt(config.getSampleRate()).putInt(byteRate)
                .putShort((short) (channels * bits / 8)).putShort((short) bits)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) dataSize);
        return header.array();
    }

    /**
     * Called from both the caller's thread and the record thread. Listeners run on whichever
     * thread changes the state.
     */
    private void changeState(RecordState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChange(newState);
        }
    }

    /**
     * Logs the error and passes it to onError without touching the state; each caller leaves the
     * state as it is or sets it itself.
     */
    private void notifyError(String error) {
        LogUtil.e(TAG, error);
        if (stateListener != null) {
            stateListener.onError(error);
        }
    }

    private static void closeQuietly(RandomAccessFile out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
