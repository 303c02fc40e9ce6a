/*
 * Static front end for recording. It keeps one shared RecordConfig and an optional save directory,
 * names each file by timestamp, and passes start, pause, resume and stop to the RecordHelper
 * singleton. The listener setters store straight into that singleton's fields, so each holds for
 * every later recording until replaced. Since the record thread reads them on every chunk, a
 * setter called mid-recording affects the chunks that follow.
 */
package com.belvonix.ai.audio.recorder;

import android.content.Context;

import listener.RecorderEncodedCallback;
import listener.RecorderPcmCallback;
import listener.RecorderProgressCallback;
import listener.RecorderResultCallback;
import listener.RecorderStateCallback;

import util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recording entry RecordManager calls: holds the config and save path and drives
 * RecordHelper.
 */
public class RecordService {
    private static final String TAG = "RecordService";

    /**
     * The same object goes to RecordHelper on every start, so changes made through getRecordConfig
     * apply to later recordings.
     */
    private static final RecordConfig recordConfig = new RecordConfig();
    private static String savePath;

    /**
     * Only WAV is reported as supported, matching the one RecordFormat value.
     */
    public static boolean isFormatSupported(RecordConfig.RecordFormat format) {
        return format == RecordConfig.RecordFormat.WAV;
    }

    public static void setSavePath(String path) {
        savePath = path;
    }

    public static RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public static void startRecording(Context context) {
        // Without a set path, files go under the app cache in a Record directory, which
        // RecordHelper creates if it is missing.
        if (savePath == null) {
            savePath = context.getCacheDir().getAbsolutePath() + "/Record/";
        }
        // The timestamp goes down to milliseconds, and Locale.US keeps its digits ASCII whatever
        // the device locale.
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // new File(parent, child) joins the parts correctly whether or not savePath ends with a
        // slash.
        String filePath = new File(savePath, name + recordConfig.getFormat().getExtension()).getAbsolutePath();
        LogUtil.info(TAG, "startRecording: " + filePath);
        RecordHelper.getInstance().start(filePath, recordConfig);
    }

    public static void stopRecording(Context context) {
        RecordHelper.getInstance().stop();
    }

    /**
     * Pauses the recording (RecordEngine.toggleRecording calls it while recording).
     */
    public static void pauseRecording(Context context) {
        RecordHelper.getInstance().pause();
    }

    /**
     * Resumes a paused recording (RecordEngine.toggleRecording calls it while paused).
     */
    public static void resumeRecording(Context context) {
        RecordHelper.getInstance().resume();
    }

    /** Encoded chunks; for WAV the PCM itself. */
    public static void setEncodedListener(RecorderEncodedCallback listener) {
        RecordHelper.getInstance().encodedListener = listener;
    }

    public static void setDataListener(RecorderPcmCallback listener) {
        RecordHelper.getInstance().pcmListener = listener;
    }

    /** The finished file. */
    public static void setResultListener(RecorderResultCallback listener) {
        RecordHelper.getInstance().resultListener = listener;
    }

    public static void setProgressListener(RecorderProgressCallback listener) {
        RecordHelper.getInstance().progressListener = listener;
    }

    /** State changes and errors. */
    public static void setEventListener(RecorderStateCallback listener) {
        RecordHelper.getInstance().stateListener = listener;
    }
}
