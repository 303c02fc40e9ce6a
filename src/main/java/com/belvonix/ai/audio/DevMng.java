/*
 * Detects when the glasses' audio output appears on the phone and runs BLE pairing and an auth-key
 * request for it. init loads the last saved MAC, starts a handler thread, registers an A2DP
 * broadcast receiver and an AudioDeviceCallback, requests the A2DP profile proxy and builds the
 * classic and BLE helpers. Both the audio callback and the proxy listener call
 * connectBondedDevices. On the handler thread it pairs the bonded BLE-capable device whose classic
 * MAC matches the active output. A later BLE connection then requests the key, which reaches the
 * listener. release reverses the registrations and stops the thread.
 */
package com.belvonix.ai.audio;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.bluetooth.BluetoothApiImpl;
import app.bluetooth.BluetoothLeApiImpl;
import app.bluetooth.api.BluetoothConnector;
import app.bluetooth.api.BluetoothScanner;
import app.bluetooth2.BluetoothDeviceBean;
import app.logging.NxLog;
import media.callback.AudioDeviceListener;
import media.engine.BaseEngine;
import prefs.PreferenceUtil;

import java.util.List;
import java.util.Set;

public class DevMng extends BaseEngine {

    /**
     * Receives added, removed, activated, expired and auth-key events. It may be null, and every
     * call site checks for that before calling it.
     */
    AudioDeviceListener listener;
    /**
     * init creates the thread and handler and release clears them. connectBondedDevices posts to
     * handler, so it needs init to have run first.
     */
    private HandlerThread devThread;
    private Handler handler;

    /**
     * The last accepted glasses output. The audio callback sets it on add and clears it on a
     * matching removal, and the handler thread reads it.
     */
    private AudioDeviceInfo audioDevice;
    private AudioDeviceCallback audioDeviceCallback;
    /**
     * The proxy from the latest onServiceConnected. It is closed and nulled in release.
     */
    private BluetoothProfile a2dpProxy;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only for a connected device that matches lastMac or, while no MAC is saved, whose name
     * has the glasses prefix. A disconnect or loss of the proxy clears it.
     */
    private BluetoothDevice connectedDevice;
    private AudioManager audioManager;

    private BluetoothScanner bluetoothDeviceManager;
    private BluetoothConnector bleDeviceManager;
    /**
     * Saved MAC of the first glasses adopted. Once it is non-empty, only a device with this
     * address can become connectedDevice.
     */
    private String lastMac;
    /**
     * Address of a bonded A2DP device from the proxy. Below Android 9 it replaces the output
     * address, because AudioDeviceInfo.getAddress only exists from that level.
     */
    String connectedAddress;
    /**
     * Acts only on A2DP connection changes: a connect goes through the MAC filter and a disconnect
     * clears connectedDevice. Adapter state broadcasts also arrive here but match no branch.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NxLog.debug("DevMng", "onReceive: " + action);


            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                // The default of -1 matches no case, so a broadcast without the extra is ignored.
                int connectionState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                NxLog.debug("DevMng", "onReceive: " + connectionState);
                switch (connectionState) {
                    case BluetoothA2dp.STATE_CONNECTED:
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.d("DevMng", "onReceive: " + bluetoothDevice);
                        if (bluetoothDevice != null) {
                            dispatchGlassLastMac(bluetoothDevice);
                        }
                        break;
                    case BluetoothA2dp.STATE_DISCONNECTED:
                        bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.d("DevMng", "onReceive: " + bluetoothDevice);
                        connectedDevice = null;
                        break;

                }

            }
        }
    };


    private DevMng(Context context) {
        super(context);
        this.context = context;
        Log.d("DevMng", "DevMng: " + this.hashCode());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates the single instance lazily under a class lock. The context from the first call is
     * kept for good; contexts passed in later calls are ignored.
     */
    @Keep
    public static DevMng getInstance(Context context) {
        synchronized (DevMng.class) {
            if (instance == null) {
                instance = new DevMng(context);
            }
        }
        return instance;

    }

    private static DevMng instance;


    @Keep
    public void init() {
        Log.d("DevMng", "init: ");
        // Read again on each init, so a MAC saved in an earlier run still filters devices after a
        // restart.
        lastMac = PreferenceUtil.getString("ai_glass_sp", this.context, "LAST_CONNECTED_MAC");
        // The thread is created once. Calling init again reuses it, registers the receiver again
        // and replaces the audio callback.
        if (devThread == null) {
            this.devThread = new HandlerThread("DevThread");
            devThread.start();
            handler = new Handler(devThread.getLooper());
        }

        registerBluetoothReceiver();

        if (audioDeviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        }
        // Added devices are filtered by output type and direction. Removal is matched against the
        // type of the device accepted earlier.
        audioDeviceCallback = new AudioDeviceCallback() {

            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                String manufacturer = Build.MANUFACTURER;
                Log.i("DevMng", "onAudioDevicesAdded: phone_device=" + Build.DEVICE + " model=" + Build.MODEL + " manufacturer=" + manufacturer + " product=" + Build.PRODUCT);


                for (AudioDeviceInfo device : addedDevices) {
                    int type = device.getType();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        NxLog.debug("DevMng", "onAudioDevicesAdded=" + device.getProductName() + " type=" + type + " isSource=" + device.isSource() + " address=" + device.getAddress());
                    }
                    // Output device type of the glasses depends on the phone manufacturer
                    int deviceType = AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;


                    // Only the second branch changes the type, to SCO. The first branch keeps the
                    // default, A2DP.
                    if ("Xiaomi".equals(manufacturer) || "OnePlus".equals(manufacturer) || "OPPO".equals(manufacturer)) {

                        deviceType = AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                    } else if ("HUAWEI".endsWith(manufacturer)) {
                        deviceType = AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
                    }
                    // Only outputs (not sources) of the chosen type are accepted. Each accepted
                    // device overwrites audioDevice, notifies the listener and schedules a
                    // bonded-device check, so several matches in one batch schedule several
                    // checks.
                    if (type == deviceType && !device.isSource()) {


                        audioDevice = device;
                        if (listener != null) {
                            listener.onAudioDevicesAdded(audioDevice);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Log.e("DevMng", "## onAudioDevicesAdded=" + device.getProductName() + " type=" + type + " isSource=" + device.isSource() + " address=" + device.getAddress());
                        }
                        connectBondedDevices();
                    }
                }
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                for (AudioDeviceInfo device : removedDevices) {
                    int type = device.getType();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        NxLog.debug("DevMng", "onAudioDevicesRemoved=" + device.getProductName() + " type=" + device.getType() + " isSource=" + device.isSource() + " address=" + device.getAddress());
                    }
                    // Removal reacts to outputs of the type that was accepted when devices were
                    // added.
                    if (audioDevice != null && type == audioDevice.getType() && !device.isSource()) {
                        if (listener != null) {
                            listener.onAudioDevicesRemoved(audioDevice);
                        }
                        // Cleared after the listener call, so the listener still receives the
                        // device that is going away.
                        audioDevice = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            NxLog.info("DevMng", "## onAudioDevicesRemoved=" + device.getProductName() + " type=" + type + " isSource=" + device.isSource() + " address=" + device.getAddress());
                        }
                    }
                }

            }
        };
        // With a null handler the callbacks run on the main looper. Devices already connected are
        // reported as added when the callback is registered.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false without requesting a proxy when there is no adapter or it is off. The
        // result is not used here.
        connectA2dpProfile();
        // Returns at once on a second init, so the helpers and their listeners are created only
        // once.
        initBluetoothHelpers();
    }

    private void closeBluetoothListener() {
        NxLog.debug("DevMng", "closeBluetoothListener: ");
        context.unregisterReceiver(receiver);
    }

    public void startBluetooth() {

        // Both startBluetooth and stopBluetooth make the same openBluetoothSettings call, and
        // neither changes the adapter state itself.
        bluetoothDeviceManager.openBluetoothSettings(this.context);
    }

    public void stopBluetooth() {
        bluetoothDeviceManager.openBluetoothSettings(this.context);

    }

    /**
     * Throws NullPointerException before init, because the helper is created there.
     */
    public boolean isBluetoothEnabled() {

        return bluetoothDeviceManager.isBluetoothEnabled();
    }

    /**
     * This posts to handler, so it throws NullPointerException before init().
     */
    private void connectBondedDevices() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every bonded device is checked. Each match is paired and stored as targetDevice,
                // so when several devices match, the last one checked wins.
                Set<BluetoothDeviceBean> bondedDevices = bluetoothDeviceManager.getBondedDevices();
                if (bondedDevices != null) {
                    for (BluetoothDeviceBean device : bondedDevices) {
                        boolean supportBle = bleDeviceManager.isSupportBle(device);

                        NxLog.warn("DevMng", "dispatchBluetooth: getBondedDevices " + device.toString() + "  supportBle " + supportBle);
                        String connectAddress = "";
                        // Read once: the main thread may clear audioDevice meanwhile.
                        AudioDeviceInfo output = audioDevice;
                        if (output != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                connectAddress = output.getAddress();
                            } else {
                                // Below Android 9 the address comes from the proxy. It stays null
                                // until onServiceConnected sets it, and equals(null) returns
                                // false, so nothing matches before then.
                                connectAddress = connectedAddress;
                            }
                        }
                        // Example: the active output and a bonded BLE-capable device share the
                        // same classic MAC, so pair is called and the device is kept for the
                        // auth-key request that follows a status 1 connection report.
                        if (supportBle && device.getClassicMac().equals(connectAddress)) {

                            bleDeviceManager.pair(device);
                            targetDevice = device;
                            NxLog.info("DevMng", "执行 连接" + device.toString());
                        }
                    }
                }
            }
        });
    }

    public void setListener(AudioDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Runs in this order: receiver, audio callback, proxy, helpers, thread. It expects a prior
     * init. Errors from the helpers are logged and swallowed so that the thread is still stopped.
     */
    @Keep
    public void release() {
        Log.d("DevMng", "release: ");
        closeBluetoothListener();
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        audioDeviceCallback = null;
        if (a2dpProxy != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
            // Nulling the field keeps a second release from closing the same proxy again.
            a2dpProxy = null;
        }
        try {
            bluetoothDeviceManager.release();
        } catch (Exception e) {
            Log.e("DevMng", "release: 忽略 蓝牙 api 报错");
        }

        try {
            bleDeviceManager.release();
        } catch (Exception e) {
            Log.e("DevMng", "release: 忽略 ble蓝牙 api 报错");
        }

        // The null check makes a repeated release skip the thread shutdown.
        if (devThread != null) {
            // quitSafely lets messages already due finish.
            devThread.quitSafely();
            handler.removeCallbacks(null);
            handler = null;
            devThread = null;
        }

    }

    /**
     * With no saved MAC, the first connected device whose name starts with the glasses prefix is
     * adopted and its MAC is saved. After that, only that MAC is accepted. The early return skips
     * name reading on Android 12 and later when BLUETOOTH_CONNECT is missing.
     */
    private void dispatchGlassLastMac(BluetoothDevice bluetoothDevice) {
        if (TextUtils.isEmpty(lastMac)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.e("DevMng", "******************** dispatchGlassLastMac: 没有权限 ***************************");
                return;
            }

            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("SmartGlasses")) {
                connectedDevice = bluetoothDevice;

                lastMac = bluetoothDevice.getAddress();

                PreferenceUtil.putString("ai_glass_sp", context, "LAST_CONNECTED_MAC", lastMac);
            }

        } else {
            // A device with a different address leaves connectedDevice unchanged rather than
            // clearing it.
            if (lastMac.equals(bluetoothDevice.getAddress())) {
                connectedDevice = bluetoothDevice;
            }

        }

    }

    /**
     * Also subscribes to adapter state changes, although onReceive acts only on A2DP connection
     * changes.
     */
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    /**
     * getProfileProxy is asynchronous. The return value is AudioManager's A2DP flag at call time,
     * not the outcome of the proxy request.
     */
    private boolean connectA2dpProfile() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // A proxy from an earlier init is closed; the latest is closed in release().
                if (a2dpProxy != null && a2dpProxy != proxy) {
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
                }
                a2dpProxy = proxy;
                // Without this permission (Android 12 and later), connected devices are not read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Only bonded devices are acted on. Each one sets connectedAddress (so with
                // several devices the last one wins), notifies the listener, passes through the
                // MAC filter and schedules a bonded check.
                List<BluetoothDevice> devices = proxy.getConnectedDevices();

                if (!devices.isEmpty()) {
                    for (BluetoothDevice device : devices) {


                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            connectedAddress = device.getAddress();
                            if (listener != null) {
                                listener.onAudioDevicesActivated(connectedAddress);
                            }


                            dispatchGlassLastMac(device);


                            // 处理连接设备
                            Log.e("DevMng", "onServiceConnected: " + device.getAddress() + " " + device.getName() + " " + device.getType() + " " + device.getBluetoothClass() + " " + device.getBondState());
                            connectBondedDevices();

                        }
                        NxLog.debug("DevMng", " 》》 ----onServiceConnected: " + device.getAddress() + " " + device.getName() + " " + device.getType() + " " + device.getBluetoothClass() + " " + device.getBondState());


                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                NxLog.debug("DevMng", "onServiceDisconnected: profile=" + profile)
                ;
                // Losing the profile service clears both connection fields, so below Android 9 no
                // bonded device can match until the proxy reconnects.
                connectedAddress = null;
                connectedDevice = null;
                if (listener != null) {
                    listener.onAudioDevicesExpire();
                }
            }
        }, BluetoothProfile.A2DP);
        return audioManager.isBluetoothA2dpOn();
    }


    /**
     * Needs a targetDevice from an earlier match. Without one, it only logs, and only when
     * connectedAddress is also null.
     */
    public void getAuthKey() {
        if (targetDevice != null) {
            NxLog.info("DevMng", "getAuthKey: targetDevice " + targetDevice.toString());
            bleDeviceManager.getAuthKey(targetDevice);


        } else if (connectedAddress == null) {
            NxLog.info("DevMng", "getAuthKey: targetDevice is null");
        }
    }

    private void initBluetoothHelpers() {
        if (bluetoothDeviceManager != null) return;

        bluetoothDeviceManager = new BluetoothApiImpl(context);
        bleDeviceManager = new BluetoothLeApiImpl(context);


        bleDeviceManager.setListener(new BluetoothConnector.ConnectionListener() {
            @Override
            public void onConnectionState(BluetoothDeviceBean device, int status) {
                NxLog.debug("DevMng", "onConnection: " + device.toString() + " status=" + status);
                switch (status) {
                    // Status 1 is the only value handled. It requests the key for the stored
                    // targetDevice, not for the device reported here.
                    case 1:
                        if (targetDevice != null) {
                            bleDeviceManager.getAuthKey(targetDevice);
                            NxLog.info("DevMng", "onConnection: exec getAuthKey");
                        } else {
                            NxLog.info("DevMng", "onConnection: targetDevice = null 未找到绑定设备");
                        }
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onSupportBle(BluetoothDeviceBean device) {
                NxLog.warn("DevMng", "onSupportBle: bluetoothDeviceBean=" + device.toString());
                // Requests the key for the device reported in this callback, whether or not it
                // matches targetDevice.
                bleDeviceManager.getAuthKey(device);
                NxLog.info("DevMng", "onConnection: exec getAuthKey");

            }

            @Override
            public void onAuthKey(String authKey) {
                // The key is passed on to the listener. This is the last step of the pairing
                // chain.
                NxLog.info("DevMng", "onAuthKey: " + authKey);
                if (listener != null) {
                    listener.onAudioDevicesAuthor(authKey);
                }
            }

        });

        bluetoothDeviceManager.addListener(new BluetoothScanner.ScanListener() {

            @Override
            public void onBatteryLevelChanged(BluetoothDeviceBean device) {
                NxLog.verbose("DevMng", "onBatteryLevelChanged: " + device.toString());

            }

            @Override
            public void onBondSuccess(BluetoothDeviceBean device) {
                NxLog.verbose("DevMng", "onBondSuccess: " + device.toString());

            }

        });

    }

    /**
     * The last bonded BLE device matched to the active output. It stays set until it is
     * overwritten, because release does not clear it.
     */
    BluetoothDeviceBean targetDevice;
}
