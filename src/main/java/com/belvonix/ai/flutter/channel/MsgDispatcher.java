/*
 * Bridges Flutter to the native recording, playback and Bluetooth device managers. getInstance
 * creates one process-wide object. init then wires the Flutter channels, the engines and a
 * background handler thread, and registers listeners, and release tears these down. onMessage
 * parses incoming JSON, routes it by action and cmd to the record or play engine, and answers
 * through the reply. Engine and device callbacks push JSON events back to Flutter through
 * sendMessage. The current Bluetooth device lives in bthDev, which the device listener updates and
 * the "query" command reads.
 */
package com.belvonix.ai.flutter.channel;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.GsonUtils;
import com.belvonix.ai.audio.AIApplication;
import com.belvonix.ai.audio.DevMng;
import com.belvonix.ai.audio.base.PlayEngine;
import com.belvonix.ai.audio.base.RecordEngine;
import com.belvonix.ai.audio.recorder.RecordConfig;
import com.belvonix.ai.audio.recorder.RecordHelper;
import com.belvonix.ai.flutter.bean.FBthDev;
import com.belvonix.ai.flutter.bean.Response;
import com.belvonix.ai.flutter.bean.ResponseException;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import media.callback.AudioChunkListener;
import media.callback.AudioDataListener;
import media.callback.AudioDeviceListener;
import media.callback.FileListener;
import media.callback.KeyEventListener;
import media.callback.PlayerListener;
import media.callback.RecordListener;
import media.callback.ValueListener;

import app.channel.ChannelHandler;
import app.logging.NxLog;

import app.bridge.ChannelRegistrar;
import app.bridge.EventBridge;
import app.bridge.EventMessenger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtil;

/**
 * 用于处理与原生侧交互的消息
 */
public class MsgDispatcher implements ChannelHandler {

    /**
     * Set once by getInstance and never cleared, not even by release.
     */
    private static MsgDispatcher instance;
    private EventMessenger messageChannel;
    /**
     * sendData carries raw PCM byte arrays from the recorder, and also strings when sendMessage is
     * called with isSendData true.
     */
    private EventBridge bridge;
    private DevMng devMng;

    /**
     * Reports playback state to Flutter with play_state 100 from onStart, -100 from onError and
     * 101 from onComplete. A JSONException is rethrown unchecked.
     */
    PlayerListener playListener = new PlayerListener() {
        @Override
        public void onStart() {
            NxLog.writeFile(TAG, "onStart: ");
            try {
                JSONObject object = new JSONObject();
                object.put("event" , "audio_play");
                object.put("play_state", 100);
                sendMessage(object.toString(),false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onError(int what, int extra) {
            NxLog.writeFile(TAG, "onError: what="+ what +" extra=" + extra);
            try {
                JSONObject object = new JSONObject();
                object.put("event" , "audio_play");
                object.put("play_state", -100);
                sendMessage(object.toString(),false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onComplete() {
            NxLog.writeFile(TAG, "onCompletion: ");
            try {
                JSONObject object = new JSONObject();
                object.put("event" , "audio_play");
                object.put("play_state", 101);
                sendMessage(object.toString(),false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    };

     /**
      * Forwards only ACTION_UP of MEDIA_NEXT or MEDIA_PLAY to Flutter as a media_button event with
      * the raw key code, so each press is reported once; other keys are only logged and key-down
      * is ignored.
      */
     KeyEventListener mediaButtonListener = keyEvent -> {
         int keyCode = keyEvent.getKeyCode();
         int deviceId = keyEvent.getDeviceId();
         if (KeyEvent.ACTION_UP == keyEvent.getAction()){
             switch (keyCode){
                 case KeyEvent.KEYCODE_MEDIA_NEXT:
                 case KeyEvent.KEYCODE_MEDIA_PLAY:{
                     try {
                        JSONObject object = new JSONObject();
                        object.put("event" , "media_button");
                        object.put("button_code", keyCode);
                        sendMessage(object.toString(),false);

                     } catch (JSONException e) {
                         throw new RuntimeException(e);
                     }
                     break;
                 }
                 default: Log.e(TAG, "MediaButton: app 无需 响应该按键事件 ");
             }
         }
         Log.d(TAG, "MediaButton: +keyCode="+(keyCode - 5)+" deviceId="+deviceId);
     };

    /**
     * Keeps bthDev in step with the device callbacks. onAudioDevicesAdded creates it with code 300.
     * onAudioDevicesExpire and onAudioDevicesRemoved report it as disconnected and then clear it.
     * onAudioDevicesAuthor and onAudioDevicesActivated send code 600 or 601 events.
     */
    AudioDeviceListener audioDeviceListener = new AudioDeviceListener() {

        @Override
        public void onAudioDevicesExpire() {
            Log.d(TAG, "onAudioDevicesExpire: ");
            // Sends the disconnected state, with mac and authcode cleared, before dropping the
            // record so Flutter sees the final state; does nothing if no device was recorded.
            if (bthDev!=null){
                bthDev.setIsconnected(false);
                bthDev.setMac(null);
                bthDev.setAuthcode(null);
                sendMessage(GsonUtils.toJson(bthDev),false);
                bthDev = null;
            }

        }

        @Override
        public void onAudioDevicesAuthor(String authKey) {
            Log.d(TAG, "onAudioDevicesAuthor: ");
            try {
                JSONObject object = new JSONObject();
                // The key goes out twice: as autho_code in this code 600 event and as authcode in
                // the bthDev JSON sent after it.
                object.put("code", 600);
                object.put("autho_code", authKey);
                object.put("event" , "bluetooth");
                sendMessage(object.toString(),false);
                if(bthDev!=null){
                    bthDev.setAuthcode(authKey);
                    bthDev.setIsconnected(true);
                }
                sendMessage(GsonUtils.toJson(bthDev),false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo audioDeviceInfo) {
            if (audioDeviceInfo!=null) Log.e(TAG, "onAudioDevicesRemoved: audioDeviceInfo=" + audioDeviceInfo.getProductName());
            else Log.e(TAG, "onAudioDevicesRemoved: audioDeviceInfo=null");

            // Both audioDevice and bthDev are cleared only when a device record exists; the
            // removed device's identity is not checked against it.
            if(bthDev!=null){
                bthDev.setIsconnected(false);
                bthDev.setMac(null);
                bthDev.setAuthcode(null);
                sendMessage(GsonUtils.toJson(bthDev),false);
                audioDevice = null;
                bthDev = null;
            }
        }

        @Override
        public void onAudioDevicesActivated(String mac) {
            Log.d(TAG, "onAudioDevicesActivated: mac="+mac);
            try {
                JSONObject object = new JSONObject();
                object.put("code", 601);
                object.put("mac", mac);
                object.put("event", "bluetooth");
                sendMessage(object.toString(), false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // The code 601 event goes out whether or not a device is recorded; the bthDev update
            // and resend happen only when one exists.
            if (bthDev !=null){
                bthDev.setIsconnected(true);
                bthDev.setMac(mac);
                sendMessage(GsonUtils.toJson(bthDev),false);
            }
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo audioDeviceInfo) {
            Log.d(TAG, "onAudioDevicesAdded: "+audioDeviceInfo.getProductName());
            // AudioDeviceInfo.getAddress exists only from API 28 (P), so older systems report a
            // null mac here.
            String mac = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? audioDeviceInfo.getAddress() : null;
            audioDevice = audioDeviceInfo;
            // Replaces any earlier record with a new connected one of code 300; authcode stays
            // null until onAudioDevicesAuthor supplies it.
            bthDev = new FBthDev("bluetooth",300,audioDeviceInfo.getProductName().toString(),mac,null,true);
            sendMessage(GsonUtils.toJson(bthDev),false);
        }
    };

    /**
     * Null while no device is known; created only in onAudioDevicesAdded and shared by the device
     * listener and the bluetooth "query" command.
     */
    FBthDev bthDev;

    private RecordEngine recordEngine;

    private PlayEngine playEngine;
    private static final String TAG = "MsgDispatcher";
    /**
     * Created in init and used only to run delayed playback off the caller's thread; release quits
     * it and sets it to null.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Bound to the main looper, so raw audio handed to the bridge is sent from the main thread, as
     * Flutter channels require.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Synchronizes on the class so concurrent first calls build a single instance; later calls
     * ignore their context argument and return the existing one.
     */
    @Keep
    public static MsgDispatcher getInstance(Context context) {
        synchronized (MsgDispatcher.class) {
            if (instance == null) {
                instance = new MsgDispatcher(context);
            }
        }
        return instance;
    }

    private Context context;
    private AudioDeviceInfo audioDevice;
    /**
     * Only stores the context; engines and channels stay null until init, so onMessage,
     * sendMessage and release must not run before it.
     */
    private MsgDispatcher(Context context) {
        this.context = context;
        Log.d(TAG, "MsgDispatcher: " + MsgDispatcher.this.hashCode());
        Log.e(TAG, "MsgDispatcher: release data:20250528-113351");
    }

    @Keep
    public void init(FlutterEngine flutterEngine) {
        Log.d(TAG, "init: ");
        Log.i(TAG, "onCreate: getFlutterEngine() = " + flutterEngine.hashCode());
        bridge = EventBridge.create(flutterEngine.getDartExecutor());
        ChannelRegistrar.register(flutterEngine.getDartExecutor(), this);
        messageChannel = EventMessenger.create(flutterEngine.getDartExecutor(), this);
        // 初始化设备管理器
        devMng = DevMng.getInstance(context);
        // 初始化录音管理器
        recordEngine = RecordEngine.getInstance(context);
        recordEngine.initialize();
        playEngine = PlayEngine.getInstance(context);
        playEngine.init();
        // Guards against starting a second thread on a repeated init; after release nulls it, the
        // next init starts a fresh one.
        if (handlerThread == null ){
            handlerThread = new HandlerThread("dispatcherThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        registerListeners();
    }

    /**
     * Installs the listener fields on the play engine and device manager, then attaches recorder
     * listeners. Record state changes become "audio" events whose record_state is the enum name,
     * and record errors go out through sendError.
     */
    private void registerListeners() {
        playEngine.setCallback(playListener);
        playEngine.setMediaButtonListener(mediaButtonListener);
        devMng.setListener(audioDeviceListener);
        recordEngine.setStateListener(new RecordListener() {
            @Override
            public void onRecordState(RecordHelper.RecordState state) {
                LogUtil.logFormat(TAG, "onStateChange %s Thread=%s", state.name(), Thread.currentThread().getName());
                try {
                    JSONObject object = new JSONObject();
                    object.put("record_state", state.name());
                    object.put("event", "audio");
                    sendMessage(object.toString(), false);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            @Override
            public void onRecordError(String error) {
                LogUtil.logFormat(TAG, "onError %s", error);
                sendError(error);
            }
        });

        recordEngine.setProgressListener(new ValueListener() {
            @Override
            public void onValue(int recordingDuration) {
            }
        });
        recordEngine.setResultListener(new FileListener() {
            @Override
            public void onFile(File audioFile) {
                // Only logs the finished file's path; Flutter is not notified here.
                NxLog.writeFile(TAG, "onResult: " + audioFile.getAbsolutePath());
            }
        });

        recordEngine.setEncodedListener(new AudioChunkListener() {
            @Override
            public void onAudioChunk(byte[] audioChunk) {
            }
        });

        recordEngine.setRawListener(new AudioDataListener() {
            @Override
            public void onAudioData(byte[] audioData) {
                // 原始 PCM 数据在主线程转发给 Flutter
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bridge.sendData(audioData);
                    }
                });
            }
        });
    }

    /**
     * Pushes the error to Flutter as an unsolicited message with result "fail", separate from any
     * reply to the request that caused it.
     */
    private void sendError(String error) {
        ResponseException responseException = new ResponseException(error,"fail");
        sendMessage(GsonUtils.toJson(responseException), false);
    }

    /**
     * A positive delay schedules playback on the dispatcher thread after delay plus 100 ms; for
     * example 600 plays 700 ms later and 1 plays 101 ms later. Zero or less plays at once on the
     * calling thread.
     */
    private void doPlayAudio(String path,int voiceChannel, int delay) {
        Log.i(TAG, "===> doPlayAudio: voice_channel="+voiceChannel +" delay="+delay +" path="+path);
        if (delay > 0){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playEngine.playAudio(path,voiceChannel);
                }
            }, delay + 100);
        }else {
            playEngine.playAudio(path,voiceChannel);
        }
    }

    @Override
    public void onMessage(String message, BasicMessageChannel.Reply<String> reply) {
        if (message != null){
            Log.i(TAG, "onShowMessage: " + message + "   mode=" + playEngine.getAudioMode());
            try {
                JSONObject object = new JSONObject(message);
                String action = object.getString("action");
                String cmd = object.getString("cmd");
                JSONObject data = object.getJSONObject("data");
                if (action.equals("bluetooth")) {
                    if ("auth_key".equals(cmd)) {
                        // The key arrives later through onAudioDevicesAuthor as a code 600 event,
                        // not in this reply.
                        devMng.getAuthKey();
                    }
                    if ("query".equals(cmd)) {
                        if (bthDev!=null){
                            sendMessage(GsonUtils.toJson(bthDev),false);
                        }
                    }
                } else if (action.equals("audio_record")) {
                    if ("start".equals(cmd)) {
                        if (data != null){
                            // source:0 手机 source:1 蓝牙
                            int mode = data.getInt("mode");
                            int source = data.getInt("device");
                            Log.d(TAG, "onMessage: source=" + source+" ui_mode="+mode);
                            // Only 0 (phone mic) and 1 (Bluetooth mic) are accepted. Any other
                            // value replies fail with errorInfo and returns before the audio
                            // source or recording is touched.
                            if (source < 0 || source >=2) {
                                Log.e(TAG, "onMessage: 不支持的设备类型，当前只支持 1: 蓝牙mic 0: 手机mic source=" + source);
                                Response response = new Response(action, cmd, "fail");
                                response.setErrorInfo("不支持的设备类型，当前只支持 1: 蓝牙mic 0: 手机mic");
                                reply.reply(GsonUtils.toJson(response));
                                return;
                            }
                            if (source == 1) {
                                recordEngine.setAudioSource(RecordConfig.SOURCE_BLUETOOTH);
                            } else if (source == 0){
                                recordEngine.setAudioSource(RecordConfig.SOURCE_MIC);
                            }
                            recordEngine.toggleRecording();
                            // Output routing follows recording. Mode 2 routes to the Bluetooth
                            // speaker and mode 3 to the phone speaker. Mode 4 reads play_device,
                            // where 3 means phone and 4 means Bluetooth. Any other mode leaves
                            // routing unchanged.
                            switch (mode){
                                case 2: {
                                    playEngine.routeToBluetoothSpeaker();
                                    break;
                                }
                                case 3:{
                                    playEngine.routeToPhoneSpeaker();
                                    break;
                                }
                                case 4:{
                                    // Required for mode 4; if play_device is missing, getInt
                                    // throws after recording has already been toggled.
                                    int playDevice = data.getInt("play_device");
                                    Log.d(TAG, "onMessage: play_device=" + playDevice);
                                    if (playDevice == 3){
                                        playEngine.routeToPhoneSpeaker();
                                    }else if (playDevice == 4){
                                        playEngine.routeToBluetoothSpeaker();
                                    }
                                    break;
                                }
                            }
                        }
                    } else if ("stop".equals(cmd)) {
                            recordEngine.stopRecording();
                    }
                } else if (action.equals("audio_play")) {
                    if ("start".equals(cmd)){
                        if (data != null){
                            String path = data.getString("path");
                            int device = data.getInt("device");
                            int mode = data.getInt("mode");
                            int voiceChannel = data.getInt("voice_channel");
                            Log.d(TAG, "onMessage: device=" + device + " voice_channel="+voiceChannel+" ui_mode="+ mode +" path=" + path);

                            // Read before rerouting so the delay reflects whether routing changes:
                            // device 3 waits 600 ms only if the mode was not already 3.
                            int audioMode = playEngine.getAudioMode();
                            int delay = 0;
                            if (3 == device){
                                playEngine.routeToPhoneSpeaker();
                                if (3 != audioMode){
                                    delay = 600;
                                }
                            }else if (4 == device){
                                // For the Bluetooth speaker, mode 4 adds 600 to the caller's
                                // delay, so a delay of 200 becomes 800 and playback starts at 900
                                // ms. Mode 2 uses 1 on the listed manufacturers and 600 on all
                                // others. Every other mode uses 600.
                                switch (mode){
                                    case 4:{
                                        delay = data.getInt("delay") + 600;
                                        break;
                                    }
                                    case 2:{
                                        // The string switch is case-sensitive, and the HUAWEI
                                        // label shares the default branch, so it gets the same 600
                                        // as unlisted makers.
                                        switch (Build.MANUFACTURER) {
                                            case "OPPO":
                                            case "OnePlus":
                                            case "Xiaomi":{
                                                delay = 1;
                                                break;
                                            }
                                            case "HUAWEI":
                                            default:{
                                                delay = 600;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        delay = 600;
                                        break;
                                }
                                playEngine.routeToBluetoothSpeaker();
                            }else {
                                playEngine.routeToPhoneSpeaker();
                            }
                            if(path!=null){
                                doPlayAudio(path,voiceChannel,delay);
                            }
                        }
                    } else if ("stop".equals(cmd)){
                        playEngine.stopAudio();
                    } else if ("pause".equals(cmd)){
                        playEngine.pauseAudio();
                    } else if ("resume".equals(cmd)){
                        playEngine.resumeAudio();
                    }
                } else {
                    return;
                }
                // Sent once handling returns without an exception; for delayed playback this means
                // playback was scheduled, not that it has started.
                Response response = new Response(action, cmd, "success");
                reply.reply(GsonUtils.toJson(response));
            }catch (Exception e){
                // A failure is reported twice: as a fail reply to this request and as an error
                // event on the message channel; e.getMessage may be null.
                reply.reply(GsonUtils.toJson( new ResponseException(e.getMessage(),"fail")));
                sendError(e.getMessage());
                Log.e(TAG, "onMessage: Exception ", e);
            }
        }
    }

    /**
     * Reads playEngine for its log line, so it must only be called after init. Every caller in
     * this class passes false, sending through messageChannel with a reply callback that discards
     * Flutter's answer.
     */
    public void sendMessage(String msg,boolean isSendData) {
        Log.d(TAG, "sendMessage: " + msg +" mode ="+ playEngine.getAudioMode());
        if (isSendData){
            bridge.sendData(msg);
        } else {
            messageChannel.send(msg, new BasicMessageChannel.Reply<String>() {
                @Override
                public void reply(String s) {
                }
            });
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.d(TAG, call.method + " " + call.arguments);
        switch (call.method){
            case "goBluetoothSysSettings":{
                devMng.startBluetooth();
                result.success("success");
                break;
            }
            case "goToOpenGPS":{
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
                // Activity, and starting an activity from a non-Activity context requires it.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                result.success("success");
                break;
            }
            case "startMonitor":{
                // Assumes the application object is an AIApplication; anything else throws
                // ClassCastException, which reaches no result call.
                AIApplication aiApplication = (AIApplication) context.getApplicationContext();
                aiApplication.startMonitor();
                result.success("success");
                break;
            }
            case "isBluetoothEnabled":{
                boolean res = devMng.isBluetoothEnabled();
                Log.d(TAG, "onMethodCall: result = "+res);
                result.success(res);
                break;
            }
            case "uiAction":{
                // The arguments must be an Integer; anything else throws ClassCastException before
                // result.success runs.
                int action = ((Integer) call.arguments);
                result.success("success");
                break;
            }
            case "method":
            case "send":  {
                Log.d(TAG, "onMethodCall: " + call.method + " " + call.arguments);
                // Echoes the received arguments back to Flutter after a fixed prefix.
                result.success("MethodChannelPlugin收到：" + call.arguments);
                break;
            }
            default:
            Log.d(TAG, "onMethodCall: " + call.method +" " + call.arguments);
                result.notImplemented();
        }
    }

    @Keep
    public void release() {
        Log.d(TAG, "release: ");
        devMng.release();
        recordEngine.release();
        playEngine.release();
        if (handlerThread!=null){
            handlerThread.quitSafely();
            handlerThread = null;
            handler.removeCallbacks(null);
            handler = null;
        }
    }

}
