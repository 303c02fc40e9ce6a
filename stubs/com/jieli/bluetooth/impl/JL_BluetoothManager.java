// Stand-in for the Jieli RCSP SDK's JL_BluetoothManager. It also plays the glasses: a device answers
// only if the run or test has put a Glasses entry for its address, and it answers from that entry's
// state (its auth key, name, battery). Connection and command events reach the listeners through
// the project's fan-out managers (BTRcspEventCallbackManager, BluetoothCallbackManager,
// RcspEventListenerManager, TwsEventListenerHelper), on the main thread.
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallbackManager;
import com.jieli.bluetooth.interfaces.rcsp.callback.IRcspEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.ITwsEventListener;
import com.jieli.bluetooth.tool.callback.BluetoothCallbackManager;
import com.jieli.bluetooth.tool.callback.RcspEventListenerManager;
import com.jieli.bluetooth.tool.callback.TwsEventListenerHelper;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JL_BluetoothManager {
    public static final int CONNECTION_DISCONNECT = 0;
    public static final int CONNECTION_OK = 1;
    public static final int CONNECTION_FAILED = 2;
    public static final int ERR_NOT_CONNECTED = 4114;
    public static final int ERR_NOT_SUPPORTED = 4115;

    private static final String TAG = "JL_BluetoothManager";

    /**
     * The glasses at one address, as the run or test sets them. The system property
     * "rcsp.glasses" ("MAC=KEY,MAC=KEY") seeds entries for a run without a test.
     */
    public static final class Glasses {
        private final String address;
        private volatile String name;
        private volatile String authKey;
        private final List<CommandBase> replies = new ArrayList<>();

        Glasses(String address, String name, String authKey) {
            this.address = address;
            this.name = name;
            this.authKey = authKey;
        }

        public String getAddress() {
            return address;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** Null: the glasses hold no auth key. */
        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }

        public String getAuthKey() {
            return authKey;
        }

        /** The replies the phone sent to this device's requests, oldest first. */
        public List<CommandBase> getReplies() {
            synchronized (replies) {
                return new ArrayList<>(replies);
            }
        }

        /** The glasses send RequestAdvOpCmd; false when no manager holds them connected. */
        public boolean requestAdvOp(int type, int op) {
            JL_BluetoothManager manager = instance;
            return manager != null && manager.deviceCommand(address,
                    new RequestAdvOpCmd(type, new RequestAdvOpParam(op)), op);
        }

        /** The glasses report a new battery level; false when no manager holds them connected. */
        public boolean reportBattery(int level) {
            JL_BluetoothManager manager = instance;
            return manager != null && manager.batteryChange(address, new BatteryInfo(level));
        }
    }

    private static final Map<String, Glasses> GLASSES = new ConcurrentHashMap<>();
    private static volatile JL_BluetoothManager instance;

    public static Glasses putGlasses(String address, String name, String authKey) {
        Glasses glasses = new Glasses(address, name, authKey);
        GLASSES.put(key(address), glasses);
        return glasses;
    }

    public static Glasses getGlasses(String address) {
        return address == null ? null : GLASSES.get(key(address));
    }

    public static void removeGlasses(String address) {
        GLASSES.remove(key(address));
    }

    private static String key(String address) {
        return address.toUpperCase(Locale.ROOT);
    }

    private static void seedFromProperty() {
        String spec = System.getProperty("rcsp.glasses");
        if (spec == null || spec.isEmpty()) return;
        for (String entry : spec.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && getGlasses(entry.substring(0, eq).trim()) == null) {
                putGlasses(entry.substring(0, eq).trim(), null, entry.substring(eq + 1).trim());
            }
        }
    }

    public static synchronized JL_BluetoothManager getInstance(Context context) {
        if (instance == null) {
            seedFromProperty();
            instance = new JL_BluetoothManager();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BTRcspEventCallbackManager rcspEvents = new BTRcspEventCallbackManager();
    private final BluetoothCallbackManager btCallbacks = new BluetoothCallbackManager(handler);
    private final RcspEventListenerManager rcspListeners = new RcspEventListenerManager();
    private final TwsEventListenerHelper twsListeners = new TwsEventListenerHelper();
    private final Map<String, BluetoothDevice> connected = new ConcurrentHashMap<>();
    private final Map<String, DeviceInfo> deviceInfos = new ConcurrentHashMap<>();
    private BluetoothOption option = BluetoothOption.createDefaultOption();

    private JL_BluetoothManager() {
    }

    public void configure(BluetoothOption option) {
        if (option != null) this.option = option;
    }

    public BluetoothOption getBluetoothOption() {
        return option;
    }

    public void addEventListener(BTRcspEventCallback callback) {
        rcspEvents.addBTRcspEventCallback(callback);
    }

    public void removeEventListener(BTRcspEventCallback callback) {
        rcspEvents.removeBTRcspEventCallback(callback);
    }

    public void registerBluetoothCallback(IBluetoothCallback callback) {
        btCallbacks.addCallback(callback);
    }

    public void unregisterBluetoothCallback(IBluetoothCallback callback) {
        btCallbacks.removeCallback(callback);
    }

    public void registerRcspEventListener(IRcspEventListener listener) {
        rcspListeners.addCallback(listener);
    }

    public void unregisterRcspEventListener(IRcspEventListener listener) {
        rcspListeners.removeCallback(listener);
    }

    public void registerTwsEventListener(ITwsEventListener listener) {
        twsListeners.addCallback(listener);
    }

    public void unregisterTwsEventListener(ITwsEventListener listener) {
        twsListeners.removeCallback(listener);
    }

    /** Answers later on the main thread: OK when glasses are at that address, else FAILED. */
    public void connect(BluetoothDevice device) {
        if (device == null) return;
        handler.post(() -> {
            Glasses glasses = getGlasses(device.getAddress());
            int status;
            if (glasses != null) {
                connected.put(key(device.getAddress()), device);
                status = CONNECTION_OK;
            } else {
                status = CONNECTION_FAILED;
            }
            JL_Log.d(TAG, "connect " + device.getAddress() + " -> " + status);
            reportConnection(device, status);
        });
    }

    public void disconnect(BluetoothDevice device) {
        if (device == null) return;
        handler.post(() -> {
            if (connected.remove(key(device.getAddress())) != null) {
                deviceInfos.remove(key(device.getAddress()));
                reportConnection(device, CONNECTION_DISCONNECT);
            }
        });
    }

    public boolean isConnectedBtDevice(BluetoothDevice device) {
        return device != null && connected.containsKey(key(device.getAddress()));
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return device == null ? null : deviceInfos.get(key(device.getAddress()));
    }

    /**
     * The glasses answer on the main thread. GetTargetInfoCmd gets a response built from their
     * state; the manager keeps it as the device's DeviceInfo.
     */
    public void sendCommandAsync(BluetoothDevice device, CommandBase cmd, int timeoutMs,
                                 RcspCommandCallback callback) {
        // This stub ignores timeoutMs, so no command ever times out, and it answers every command
        // other than GetTargetInfoCmd with ERR_NOT_SUPPORTED. The SDK instead sends each command
        // to the connected device.
        handler.post(() -> {
            Glasses glasses = device == null ? null : getGlasses(device.getAddress());
            if (!isConnectedBtDevice(device) || glasses == null) {
                BaseError error = new BaseError(ERR_NOT_CONNECTED, "Device is not connected.");
                rcspEvents.onError(error);
                if (callback != null) callback.onErrCode(device, error);
                return;
            }
            if (!(cmd instanceof GetTargetInfoCmd)) {
                if (callback != null) {
                    callback.onErrCode(device, new BaseError(ERR_NOT_SUPPORTED,
                            "Command not supported: " + cmd));
                }
                return;
            }
            GetTargetInfoCmd infoCmd = (GetTargetInfoCmd) cmd;
            TargetInfoResponse response = new TargetInfoResponse(glasses.name, glasses.authKey);
            deviceInfos.put(key(device.getAddress()), new DeviceInfo(response));
            infoCmd.setResponse(response);
            infoCmd.setStatus(0);
            rcspEvents.onDeviceResponse(device, infoCmd);
            btCallbacks.onDeviceResponse(device, infoCmd);
            if (callback != null) callback.onCommandResponse(device, infoCmd);
        });
    }

    /** The phone's reply to a device request; it reaches the glasses at that address. */
    public void sendCommandResponse(BluetoothDevice device, CommandBase response) {
        Glasses glasses = device == null ? null : getGlasses(device.getAddress());
        if (glasses == null || !isConnectedBtDevice(device)) return;
        synchronized (glasses.replies) {
            glasses.replies.add(response);
        }
    }

    /** Disconnects every device and drops all listeners; the next getInstance builds a new manager. */
    public void destroy() {
        for (BluetoothDevice device : new ArrayList<>(connected.values())) {
            reportConnection(device, CONNECTION_DISCONNECT);
        }
        connected.clear();
        deviceInfos.clear();
        rcspEvents.release();
        btCallbacks.release();
        rcspListeners.release();
        twsListeners.release();
        synchronized (JL_BluetoothManager.class) {
            if (instance == this) instance = null;
        }
    }

    private void reportConnection(BluetoothDevice device, int status) {
        rcspEvents.onConnection(device, status);
        btCallbacks.onConnection(device, status);
    }

    private boolean deviceCommand(String address, RequestAdvOpCmd cmd, int op) {
        BluetoothDevice device = connected.get(key(address));
        if (device == null) return false;
        handler.post(() -> {
            rcspEvents.onDeviceCommand(device, cmd);
            btCallbacks.onDeviceCommand(device, cmd);
            twsListeners.onDeviceRequestOp(device, op);
        });
        return true;
    }

    private boolean batteryChange(String address, BatteryInfo info) {
        BluetoothDevice device = connected.get(key(address));
        if (device == null) return false;
        handler.post(() -> {
            rcspEvents.onBatteryChange(device, info);
            rcspListeners.onBatteryChange(device, info);
        });
        return true;
    }
}
