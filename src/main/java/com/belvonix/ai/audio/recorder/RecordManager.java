/*
 * Gives callers a single process-wide entry point to the recorder. It stores the Application
 * passed to init and forwards start, pause, resume and stop, with that Application, to static
 * RecordService methods. Format checks, the save path, the listeners and the audio source go
 * straight to RecordService and work even before init. The lifecycle calls do nothing until init
 * has run.
 */
package com.belvonix.ai.audio.recorder;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import listener.RecorderEncodedCallback;
import listener.RecorderPcmCallback;
import listener.RecorderProgressCallback;
import listener.RecorderResultCallback;
import listener.RecorderStateCallback;

import util.LogUtil;

/**
 * 录音模块的封装，录音为单例模式
 */
public class RecordManager {
    private static final String TAG = RecordManager.class.getSimpleName();

    /**
     * The static instance keeps the Application that init stores, so it holds that reference for
     * as long as the class is loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static RecordManager instance = null;

    private Application application;

    private RecordManager() {
    }

    /**
     * Double-checked locking: the volatile field means the unlocked null check cannot see a
     * half-built instance, and the inner check stops two racing threads from each creating one.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    public boolean isFormatSupported(RecordConfig.RecordFormat format) {
        return RecordService.isFormatSupported(format);
    }

    public void setSavePath(String path) {
        RecordService.setSavePath(path);
    }


    /**
     * The debug flag is written to a static LogUtil field, so it changes logging for every LogUtil
     * caller, not only this recorder.
     */
    public void init(Application application, boolean debug) {
        this.application = application;
        LogUtil.debug = debug;
    }

    /**
     * Pause, resume and stop return silently when init has not run; only startRecording logs this
     * case.
     */
    public void pauseRecording() {
        if (application == null) {
            return;
        }
        RecordService.pauseRecording(application);
    }

    public void resumeRecording() {
        if (application == null) {
            return;
        }
        RecordService.resumeRecording(application);
    }

    public void setEncodedListener(RecorderEncodedCallback listener) {
        RecordService.setEncodedListener(listener);
    }

    public void setDataListener(RecorderPcmCallback listener) {
        RecordService.setDataListener(listener);
    }

    public void setResultListener(RecorderResultCallback listener) {
        RecordService.setResultListener(listener);
    }

    public void setProgressListener(RecorderProgressCallback listener) {
        RecordService.setProgressListener(listener);
    }

    public void setEventListener(RecorderStateCallback listener) {
        RecordService.setEventListener(listener);
    }

    /**
     * For example, on API 28 with SOURCE_SYSTEM this returns false and leaves the shared
     * RecordConfig unchanged; any other source is written to that config and returns true.
     */
    public boolean setAudioSource(int source) {
        // system audio capture needs Android 10 or newer
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && source == RecordConfig.SOURCE_SYSTEM) return false;

        RecordService.getRecordConfig().setSource(source);
        return true;
    }

    public void startRecording() {
        if (application == null) {
            LogUtil.e(TAG, "\u672a\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        LogUtil.info(TAG, "start...");
        RecordService.startRecording(application);
    }

    public void stopRecording() {
        if (application == null) {
            return;
        }
        RecordService.stopRecording(application);
    }

}
