/*
 * Wraps the shared RecordManager recorder in one app-wide engine with a start, pause, resume and
 * stop flow. initialize sets the recorder up on the application context, points it at a cache
 * subfolder, and binds the recorder's callbacks to the five listener fields. Each callback calls
 * its listener without a null check, so the setters must be called before recording. Two flags,
 * recording and paused, decide which recorder call toggleRecording makes next, and stopRecording
 * resets both.
 */
package com.belvonix.ai.audio.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.belvonix.ai.audio.recorder.RecordConfig;
import com.belvonix.ai.audio.recorder.RecordHelper;
import com.belvonix.ai.audio.recorder.RecordManager;

import media.callback.AudioChunkListener;
import media.callback.AudioDataListener;
import media.callback.FileListener;
import media.callback.RecordListener;
import media.callback.ValueListener;

import listener.RecorderEncodedCallback;
import listener.RecorderPcmCallback;
import listener.RecorderProgressCallback;
import listener.RecorderResultCallback;
import listener.RecorderStateCallback;

import util.LogUtil;

import java.io.File;
import java.util.Locale;

public class RecordEngine  {
    private final static String TAG = "RecordEngine";
    protected Context context;
    private static RecordEngine instance;
    private final RecordManager recordManager;
    /**
     * recording and paused together select the next toggleRecording action; paused stays true
     * after a resume, which does no harm because recording is checked first.
     */
    private boolean recording = false;
    private boolean paused = false;

    /**
     * Filled by the setters and read from recorder callbacks; a listener still null when its event
     * fires causes a NullPointerException.
     */
    AudioDataListener rawListener;
    AudioChunkListener encodedListener;
    FileListener resultListener;
    ValueListener progressListener;
    RecordListener stateListener;

    protected RecordEngine(Context context) {
        recordManager = RecordManager.getInstance();
        this.context = context;
        Log.d(TAG, "DevMng: " + this.hashCode());
    }

    @Keep
    public static RecordEngine getInstance(Context context) {
        // Only the first caller's context is kept, since nothing shown here clears instance.
        synchronized (RecordEngine.class) {
            if (instance == null) {
                instance = new RecordEngine(context);
            }
            return instance;
        }
    }

    private void initRecorder() {
        // The application context is cast to Application, which RecordManager.init expects.
        recordManager.init((Application) context.getApplicationContext(), true);
        recordManager.isFormatSupported(RecordConfig.RecordFormat.WAV);
        // Example: with a cache dir of /data/user/0/app/cache, the save path becomes
        // /data/user/0/app/cache/Record/ai/, ending in a slash.
        String savePath = String.format(Locale.getDefault(), "%s/Record/ai/", context.getCacheDir().getAbsolutePath());
        recordManager.setSavePath(savePath);
        // Callbacks are bound last, after the recorder is initialized and has its save path.
        bindRecorderCallbacks();
    }

    private void bindRecorderCallbacks() {
        recordManager.setEventListener(new RecorderStateCallback() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                LogUtil.debugFormat(TAG, "onStateChange %s", state.name());
                // stateListener hears every state change and each error, so it must be set before
                // recording starts.
                stateListener.onRecordState(state);
                switch (state) {
                    case PAUSE:
                        break;
                    case IDLE:
                        break;
                    case RECORDING:
                        break;
                    case FINISH:
                        break;
                    case STOP:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                stateListener.onRecordError(error);
                LogUtil.debugFormat(TAG, "onError %s", error);
            }
        });

        recordManager.setProgressListener(new RecorderProgressCallback() {
            @Override
            public void onProgress(int volume) {
                // The volume value is passed to progressListener unchanged.
                progressListener.onValue(volume);
            }
        });

        recordManager.setResultListener(new RecorderResultCallback() {
            @Override
            public void onResult(File file) {
                resultListener.onFile(file);
                Log.e(TAG, "onResult: 录音文件： "+file.getAbsolutePath() );
            }
        });

        recordManager.setDataListener(new RecorderPcmCallback() {
            @Override
            public void onPcmData(byte[] buffer) {
                encodedListener.onAudioChunk(buffer);
            }
        });

        recordManager.setEncodedListener(new RecorderEncodedCallback() {
            @Override
            public void onEncodedData(byte[] rawdata) {
                rawListener.onAudioData(rawdata);
            }
        });

    }

    /**
     * Three states: recording goes to paused via pauseRecording. Paused goes back to recording
     * via resumeRecording. Idle, with both flags false, starts via startRecording.
     */
    public void toggleRecording() {
        Log.d(TAG, "doRecord: isStart=" +recording + " isPause=" + paused);
        // Trace from idle: the first call starts (recording true), the second pauses (recording
        // false, paused true), the third resumes (recording true, paused still true), the fourth
        // pauses again.
        if (recording) {
            recordManager.pauseRecording();
            paused = true;
            recording = false;
        } else {
            if (paused) {
                recordManager.resumeRecording();
            } else {
                recordManager.startRecording();
            }
            recording = true;
        }
    }

    public void stopRecording() {
        Log.d(TAG, "doStop: ");
        // Stopping from any state returns to idle, so the next toggle starts a new recording
        // instead of resuming.
        recordManager.stopRecording();
        paused = false;
        recording = false;
    }

    /**
     * Must run once before toggleRecording, since it initializes the recorder and binds its
     * callbacks.
     */
    public void initialize() {
        initRecorder();
    }

    public void release() {
        Log.d(TAG, "release: ");
    }

    public void setRawListener(AudioDataListener listener) {
        rawListener =listener;
    }

    public void setEncodedListener(AudioChunkListener listener) {
        encodedListener = listener;
    }

    public void setResultListener(FileListener listener) {
        resultListener = listener;
    }

    public void setProgressListener(ValueListener listener) {
        progressListener = listener;
    }

    public void setStateListener(RecordListener listener) {
        stateListener = listener;
    }

    public void setAudioSource(int source) {
        recordManager.setAudioSource(source);
    }
}
