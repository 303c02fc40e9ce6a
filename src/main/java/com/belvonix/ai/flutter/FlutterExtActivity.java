/*
 * Hosts the Flutter UI and ties native audio parts to the activity lifecycle. onCreate sets up the
 * device, audio, message and playback singletons. onStart and onStop start and stop playback, and
 * onPause and onResume pause and resume audio. Back, pause and resume are each sent to Dart
 * through MsgDispatcher as a JSON "android_event", with codes 500, 501 and 502.
 */
package com.belvonix.ai.flutter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belvonix.ai.audio.DevMng;
import com.belvonix.ai.audio.base.AudioEngine;
import com.belvonix.ai.audio.base.PlayEngine;
import com.belvonix.ai.flutter.channel.MsgDispatcher;

import io.flutter.embedding.android.FlutterActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterExtActivity extends FlutterActivity {
    public static final String INIT_PARAMS = "initParams";
    private static final int BACK_PRESSED_INTERVAL = 2000;
    private static final String TAG = FlutterExtActivity.class.getSimpleName();
    private DevMng devMng;
    private AudioEngine audioEngine;
    private MsgDispatcher msgDispatcher;
    private PlayEngine playEngine;
    private Context mContext;
    private String initParams;// 初始化参数
    private long currentBackPressedTime = 0;

    @NonNull
    @Override
    public String getInitialRoute() {
        // When the launching intent carried no INIT_PARAMS extra, the default Flutter route is
        // used.
        return initParams == null ? super.getInitialRoute() : initParams;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 500);
            jsonObject.put("event", "android_event");
            sendMessage(jsonObject.toString(), false);
        } catch (JSONException e) {
            // A JSONException is turned into an unchecked exception, which crashes the app instead
            // of silently dropping the event.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();
        // The keep-screen-on flag stays set for the activity's whole life and is cleared in
        // onDestroy.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initParams = getIntent().getStringExtra(INIT_PARAMS);
        // Each singleton gets the application context rather than the activity.
        devMng = DevMng.getInstance(mContext);
        devMng.init();
        audioEngine = AudioEngine.getInstance(mContext);
        audioEngine.initAudio();
        msgDispatcher = MsgDispatcher.getInstance(mContext);
        playEngine = PlayEngine.getInstance(mContext);
        playEngine.init();
        // The dispatcher is bound to the engine only when one is attached; sendMessage relies on
        // this binding.
        if (getFlutterEngine() != null) {
            msgDispatcher.init(getFlutterEngine());
            Log.i(TAG, "onCreate: getFlutterEngine() = " + getFlutterEngine().hashCode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the audio engine is released here; playback is stopped earlier, in onStop.
        audioEngine.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio is paused before Dart is told about the pause.
        audioEngine.onPause();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 501);
            jsonObject.put("event", "android_event");
            sendMessage(jsonObject.toString(), false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioEngine.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 502);
            jsonObject.put("event", "android_event");
            sendMessage(jsonObject.toString(), false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        playEngine.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playEngine.stop();
    }

    /**
     * The isSendData flag passes through unchanged. Every caller in this class passes false.
     */
    public void sendMessage(String msg, boolean isSendData) {
        msgDispatcher.sendMessage(msg, isSendData);
    }
}
