/*
 * Plays raw 16-bit mono PCM at 16000 Hz through one shared AudioTrack in streaming mode.
 * getInstance hands out a lazily built singleton. createTrack builds the track and a background
 * HandlerThread and must run before startPlay. startPlay opens a file and posts writeRunnable to
 * that thread, which copies the file into the track after a silent lead-in. pausePlay and
 * resumePlay act on the track only, and stopPlay closes the stream and stops the track. release
 * frees the track and the thread, after which createTrack is needed again. The stream and track
 * fields are shared between the caller's thread and the handler thread.
 */
package audio.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class AudioTrackManager {
    /**
     * Volatile so the unsynchronised first check in getInstance sees either null or a fully
     * constructed manager.
     */
    private static volatile AudioTrackManager instance;
    private DataInputStream inputStream;
    private AudioTrack audioTrack;
    /**
     * Read by both initBuffer and createTrack, so the buffer size and the track are computed for
     * the same rate.
     */
    private int sampleRate = 16000;  //声音采样率
    /**
     * Minimum size from getMinBufferSize; it serves as the track's buffer, the silence length and
     * the chunk size for copying.
     */
    private int bufferSize;  //缓冲区字节大小
    /**
     * Created together with handlerThread in createTrack and cleared together in release;
     * startPlay and stopPlay use it directly, so they need createTrack first.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private boolean initialized = false;
    /**
     * Data is fed by repeated write calls.
     */
    private static int trackMode = AudioTrack.MODE_STREAM;  //AudioTrack 模式
    /**
     * Zero-filled block of bufferSize bytes written ahead of the file's audio; its length is also
     * the threshold for the short-write wait in writeRunnable.
     */
    byte[] silence;

    /**
     * Only sizes the buffers; no track or thread exists until createTrack.
     */
    private AudioTrackManager() {
        initBuffer();

    }

    private byte[] pcmBuffer;

    /**
     * Copies into dest from index 0, so dest must hold at least length bytes.
     */
    private void copyBytes(byte[] source, int sourceStart, byte[] dest, int length) {
        System.arraycopy(source, sourceStart, dest, 0, length);
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each building a manager.
     */
    public static AudioTrackManager getInstance() {
        if (instance == null) {
            synchronized (AudioTrackManager.class) {
                if (instance == null) {
                    instance = new AudioTrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Recomputes bufferSize and silence but leaves the track alone, so an existing track keeps the
     * size it was built with. A negative error code from getMinBufferSize would make the silence
     * allocation throw NegativeArraySizeException.
     */
    private void initBuffer() {
        Log.d("AEE", "AudioTrackManager:sampleRate=" + sampleRate);
        bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        silence = new byte[bufferSize];
        Arrays.fill(silence, (byte) 0);
    }

    /**
     * 关闭输入流并暂停播放
     */
    private void releaseStream() {
        // Runs in the finally block of writeRunnable, so the stream is closed and the track paused
        // after every pass, even after an exception, unless startPlay or stopPlay has since taken
        // the stream over. After release() there is no track or handler left.
        Log.d("AudioTrackManager", "innerPausePlay: " + (audioTrack != null ? audioTrack.getPlayState() : null));

        Log.d("AudioTrackManager", "innerPausePlay: a");
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            Log.e("AudioTrackManager", "innerPausePlay: 1 ", e);
        }
        if (audioTrack != null) {
            Log.d("AudioTrackManager", "innerPausePlay: b");

            // Pausing rather than stopping leaves the track ready for the next startPlay, which
            // calls play again if it isn't playing.
            audioTrack.pause();
            Log.d("AudioTrackManager", " exec innerPausePlay");
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                Log.d("AudioTrackManager", "innerPausePlay: c");
            }
        }
        if (handler != null) {
            // Drops any pass still waiting in the handler queue.
            handler.removeCallbacks(writeRunnable);
        }
    }

    /**
     * Replaces the field without closing a previous stream; startPlay closes that one before
     * calling here.
     */
    private void openStream(String path) throws Exception {
        File file = new File(path);
        inputStream = new DataInputStream(new FileInputStream(file));
    }
    /**
     * Runs on the HandlerThread. It writes silence, waits delayMs, writes silence again, then
     * copies the open file in bufferSize blocks until available() reports nothing left. A later
     * startPlay or stopPlay closes the stream of a pass still running, which ends that pass.
     */
    Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured once so this pass reads its own stream and the finally block can tell
            // whether the field still refers to it.
            DataInputStream stream = inputStream;
            try {
                Log.d("AudioTrackManager", "run: start  " + silence.length + " " + audioTrack.getPlaybackHeadPosition() + "  " + audioTrack.getPlayState());
                // Raises the priority of the handler thread itself, which stays raised for later
                // passes.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                audioTrack.write(silence, 0, silence.length);

                // Blocks the handler thread for delayMs, 1800 ms by default, between the two
                // silence writes. With a bufferSize of 2048 bytes, each silence write is 1024
                // samples, or 64 ms at 16000 Hz.
                Thread.sleep(delayMs);
                Log.d("AudioTrackManager", "run: gone "+delayMs);

                audioTrack.write(silence, 0, silence.length);
                byte[] buffer = new byte[bufferSize];
                // For a file stream, available() counts the bytes left in the file, so the loop
                // ends at end of file; on a stream closed by stopPlay or startPlay it throws
                // instead.
                while (stream.available() > 0) {
                    int i = stream.read(buffer);
                    if (i == AudioTrack.ERROR_INVALID_OPERATION || i == AudioTrack.ERROR_BAD_VALUE) {
                        continue;
                    }
                    // read returns -1 at end of data and may return 0; neither is written.
                    if (i != 0 && i != -1) {//判断是否填充了数据
                        //Write the byte array to the track
                        int state = audioTrack.getState();
                        if (state == AudioTrack.STATE_UNINITIALIZED) {
                            Log.e("AudioTrackManager", "run: --->  initData() ");
                            initBuffer();
                        }

                        // In MODE_STREAM this write blocks until the track has room, which paces
                        // the loop to playback speed.
                        int ret = audioTrack.write(buffer, 0, i);
                        Log.i("AudioTrackManager", "run:  ret=" + ret + "  " + audioTrack.getPlayState());
                        // Any write shorter than one silence block waits 900 ms before reading on,
                        // and so does a negative error code. For example, with a bufferSize of
                        // 2048, a final chunk of 500 bytes returns 500 and triggers the wait. For
                        // that last chunk, the wait also delays the pause in releaseStream.
                        if (ret < silence.length) {
                            Thread.sleep(900);
                        }
                        Log.d("AudioTrackManager", "run: over playbackHeadPosition=" + audioTrack.getPlaybackHeadPosition());

                    }
                }
                Log.d("AudioTrackManager", "run: over");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A pass whose stream was replaced by startPlay or nulled by stopPlay skips
                // releaseStream, so it can't close the newer stream or pause the newly started
                // track.
                if (stream == inputStream) {
                    releaseStream();
                }
            }
        }
    }

    ;

    /**
     * 一次性创建
     */
    public void createTrack() {
        // Releasing the old track first means repeated calls leave only one live track.
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                trackMode);
        // The track starts playing at once, so data written later plays without a further play
        // call.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
            audioTrack.play();
        // The listener only logs; periodic notifications begin once startPlay sets a period.
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                Log.d("AudioTrackManager", "onMarkerReached: ");
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                Log.d("AudioTrackManager", "onPeriodicNotification: " + track.getPlaybackHeadPosition());
            }
        });
        // The thread is built on the first call after construction or release and reused by later
        // calls.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AudioThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 开始播放
     *
     * @param path PCM文件的path
     * @return false when the file could not be opened or the track started
     */
    public boolean startPlay(String path) {
        Log.d("AudioTrackManager", "startPlay: " + path);

        try {
            // Opening the file first means a bad path throws before the track is touched. The
            // exception is printed and false returned.
            if (inputStream != null) {
                inputStream.close();
            }
            openStream(path);
            Log.d("AudioTrackManager", "startPlay: 1 state: --> " + audioTrack.getState());

            // Removes a pass still waiting in the queue, so only the pass posted below runs on
            // this file.
            handler.removeCallbacks(writeRunnable);

            Log.d("AudioTrackManager", "startPlay: 2 state: --> " + audioTrack.getState());

            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
            // The period is in frames: 1000 frames at 16000 Hz gives one notification every 62.5
            // ms of playback.
            audioTrack.setPositionNotificationPeriod(1000);

            // true only means the pass is queued; read or write failures on the handler thread are
            // printed there and don't reach the caller.
            handler.post(writeRunnable);

            Log.d("AudioTrackManager", "startPlay: 3 state: --> " + audioTrack.getState());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Wait in milliseconds between the two silence writes in writeRunnable.
     */
    private int delayMs=1800;
    //暂停播放
    public void pausePlay() {
        // Only the track pauses; the stream and any running pass are left as they are for
        // resumePlay.
        Log.d("AudioTrackManager", "pausePlay: " + (audioTrack != null ? audioTrack.getPlayState() : null));

        Log.d("AudioTrackManager", "pausePlay: a");
        if (audioTrack != null) {
            Log.d("AudioTrackManager", "pausePlay: b");
            audioTrack.pause();
            Log.d("AudioTrackManager", " exec pausePlay");
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                Log.d("AudioTrackManager", "pausePlay: c");
            }
        }

    }

    /**
     * After this, audioTrack and handler are null, so createTrack must run again before startPlay.
     * quitSafely lets messages already due finish and drops later ones.
     */
    public void release() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handler.removeCallbacks(writeRunnable);
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * 重新开始播放
     */
    public void resumePlay() {
        Log.d("AudioTrackManager", "resumePlay: " + (audioTrack != null ? audioTrack.getPlayState() : null));
        // Restarts the track without reposting writeRunnable, so after a finished pass nothing new
        // plays.
        if (audioTrack != null) {
            audioTrack.play();
            Log.d("AudioTrackManager", " exec resumePlay");
        }

    }

    /**
     * 掐断播放
     */
    public void stopPlay() {
        Log.d("AudioTrackManager", "stopPlay: " + (audioTrack != null ? audioTrack.getPlayState() : null));
        try {
            try {
                // Nulling the field makes a running pass skip releaseStream in its finally block.
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                Log.e("AudioTrackManager", "stopPlay: 1 ", e);
            }
            try {
                // stop is called only on an initialised track; an IllegalStateException from it is
                // logged, and the handler cleanup below still runs.
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                    Log.d("AudioTrackManager", "stopPlay: exec stop");
                }
            } catch (IllegalStateException e) {
                Log.e("AudioTrackManager", "stopPlay: 2 ", e);
            }

            // Before createTrack or after release, handler is null and the outer catch absorbs the
            // exception.
            handler.removeCallbacks(writeRunnable);
            Log.d("AudioTrackManager", "stopPlay: over  state: --> " + audioTrack.getPlayState());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes pcmBuffer to the track in bufferSize chunks and calls play after each write.
     */
    Runnable feedRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // 设置当前线程的优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // 会将为初始的PCM字节数组分块
                int blockSize = bufferSize;
                byte[] block = new byte[blockSize];
                // 记录 PCM 数组偏移量
                int offset = 0;
                // Example: a 5000-byte pcmBuffer with a bufferSize of 2048 gives chunks of 2048,
                // 2048 and 904 bytes.
                while (offset < pcmBuffer.length) {
                    int remain = pcmBuffer.length - offset;

                    // 最后可能分成不到 block_size 的块, 手动计算最后这一块字节长度
                    int write_size = remain < blockSize ? remain : blockSize;
                    copyBytes(pcmBuffer, offset, block, write_size);
                    // 整个 song 的 pcm 数组分成 blockSize 块, 通过一块一块的送往设备, 来 write()
                    offset += write_size;
                    // A full chunk remains when remain is at least bufferSize; otherwise remain
                    // equals write_size and the tail is written.
                    if (remain >= bufferSize) {
                        int state = audioTrack.getState();
                        if (state == AudioTrack.STATE_UNINITIALIZED) {
                            initBuffer();
                        }
                        audioTrack.write(block, 0, blockSize);
                        audioTrack.play();

                    } else {
                        // 把之后的数据都写进去
                        audioTrack.write(block, 0, remain);
                        audioTrack.play();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
