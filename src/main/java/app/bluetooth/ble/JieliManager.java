/*
 * Keeps one process-wide wrapper around JL_BluetoothManager. init fetches and configures the
 * library manager and registers rcspCallback; connect, isConnected and queryDeviceInfo then act on
 * that manager, and release removes the callback and destroys it. Results reach a single
 * DeviceInfoListener: connection changes are forwarded from library events, and a device-info
 * request reports the info, or null on error. rcspCallback answers incoming command 196 itself,
 * without involving the listener.
 */
package app.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import app.log.Logger;
import app.prefs.PreferenceHelper;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;

import org.jetbrains.annotations.Nullable;

public class JieliManager {

    private static JieliManager instance;
    /**
     * Holds the application context, so the singleton does not keep whatever context was passed to
     * getInstance.
     */
    private Context appContext;
    private JL_BluetoothManager bluetoothManager;
    /**
     * Only one listener is held at a time and it may be null, so every call site checks it first.
     */
    private DeviceInfoListener listener;
    /**
     * Shared by all callers. It is 0 before init and after release, and 1 in between; at 1 init
     * returns at once, and any other value lets init run again unchanged.
     */
    public static int initState = 0;

    public interface DeviceInfoListener {
        void onDeviceInfo(@Nullable DeviceInfo deviceInfo);
        void onConnection(BluetoothDevice device, int status);
    }

    /**
     * init registers this callback with the library and release removes it, so it only fires
     * between those two calls.
     */
    private final BTRcspEventCallback rcspCallback = new BTRcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            Log.d("jdoe-JLManager", "onConnection"
                    + ": " + device + " status:" + status);
            if (listener != null) listener.onConnection(device, status);
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            super.onDeviceCommand(device, command);
            // 196: RequestAdvOpCmd 命令号
            if (command.getId() != 196) {
                return;
            }
            // A command of type 2 or 0 gets a reply, which is the same command sent back with
            // status 0 and no parameter; other types, or a null parameter, get no reply.
            boolean isResponse = command.getType() == 2
                    || command.getType() == 0;
            RequestAdvOpCmd advOpCmd = (RequestAdvOpCmd) command;
            RequestAdvOpParam param = (RequestAdvOpParam) advOpCmd.getParam();
            if (null == param) return;
            if (isResponse) {
                advOpCmd.setStatus(0);
                advOpCmd.setParam(null);
                bluetoothManager.sendCommandResponse(device, advOpCmd);
            }
        }
    };

    private JieliManager(Context context) {
        this.appContext = context.getApplicationContext();

    }

    /**
     * Call init first, because bluetoothManager is used here without a null check; the reply is
     * awaited for the configured timeout, which is 2000 ms after init.
     */
    private void requestDeviceInfo(BluetoothDevice device) {
        CommandBase cmd = CommandBuilder.buildGetDeviceInfoCmd(3);
        Log.d("jdoe-JLManager", "获取JL_BluetoothManager对象: sendCommandAsync");
        bluetoothManager.sendCommandAsync(device, cmd,
                bluetoothManager.getBluetoothOption().getTimeoutMs(),
                new RcspCommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDevice device, CommandBase cmd) {
                        Log.d("jdoe-JLManager", "onCommandResponse: " + cmd);
                        // 检查命令是否成功
                        if (cmd.getStatus() != 0) {
                            // A nonzero device status goes to this callback's own onErrCode, so
                            // the listener receives null instead of partial info.
                            onErrCode(device, new BaseError(
                                    12296,
                                    "Device reply an bad status: " + cmd.getStatus()));
                            return;
                        }

                        // 处理响应
                        boolean isResponse = cmd.getType() == 2
                                || cmd.getType() == 0;
                        // Only types 2 and 0 are handled; any other type ends the callback without
                        // calling the listener.
                        if (isResponse) {
                            GetTargetInfoCmd getTargetInfoCmd = (GetTargetInfoCmd)cmd;
                            TargetInfoResponse response =  getTargetInfoCmd.getResponse();
                            if (response == null) {
                                onErrCode(device, new BaseError(
                                        12292,
                                        "Response data is error."));
                                return;
                            }
                            // The info comes from bluetoothManager.getDeviceInfo after the
                            // response checks, not from the response object; if that returns null,
                            // the listener is not called at all.
                            DeviceInfo deviceInfo = bluetoothManager.getDeviceInfo(device);
                            if (null != deviceInfo) {
                                Log.d("jdoe-JLManager", "onCommandResponse: info received");
                                if (listener != null) listener.onDeviceInfo(deviceInfo);
                            }
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDevice device, BaseError error) {
                        Log.d("jdoe-JLManager", "onErrCode: " + error);
                        if (listener != null) listener.onDeviceInfo(null);
                    }
                });
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static synchronized JieliManager getInstance(Context context){
        if (instance == null) instance = new JieliManager(context);
        return instance;
    }

    private void configureLog() {
        // Turns off the app's own Logger and gives JL_Log a tag prefix; the two false flags are
        // passed to JL_Log.configureLog unchanged.
        Logger.setEnabled(false);
        JL_Log.setTagPrefix("jdoe");

        JL_Log.configureLog(appContext.getApplicationContext(), false, false);
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        Log.d("jdoe-JLManager", "connect: ");
        // Before init the manager is null, so the call is dropped and no callback follows.
        if (null != bluetoothManager) {
            bluetoothManager.connect(bluetoothDevice);
        }
    }

    public void queryDeviceInfo(BluetoothDevice bluetoothDevice) {
        requestDeviceInfo(bluetoothDevice);
    }

    public void init() {
        Log.d("jdoe-JLManager", "init: ");
        if (initState == 1) {
            return;
        } else  if (initState == 0) {
            initState = 1;
        }
        // After the state check, init fetches the manager, sets up logging, applies the options
        // and registers the callback last; because release removes that callback, running init
        // again after release registers it once, not twice.
        bluetoothManager = JL_BluetoothManager.getInstance(appContext);
        configureLog();
        // The options are priority 0, an empty scan filter, no BLE auto-connect, no reconnect, a
        // 2000 ms command timeout that requestDeviceInfo reuses, MTU 514, and device auth taken
        // from the use_device_auth preference, which is true when unset.
        BluetoothOption bluetoothOption
                = BluetoothOption.createDefaultOption()
                .setPriority(0)
                //扫描规则
                .setScanFilterData("")
                //ble是否自主连接
                .setAutoConnectBle(false)
                //是否启动重连
                .setReconnect(false)
                //通讯超时的时间，单位ms
                .setTimeoutMs(2000)
                .setMtu(514)
                //是否需要验证设备
                .setUseDeviceAuth(
                PreferenceHelper.get(appContext).getBoolean("use_device_auth", true));
        bluetoothManager.configure(bluetoothOption);
        bluetoothManager.addEventListener(rcspCallback);
    }

    public boolean isConnected(BluetoothDevice device) {
        Log.d("jdoe-JLManager", "isConnect: ");
        // This throws NullPointerException if init has never run, because bluetoothManager is
        // still null.
        return bluetoothManager.isConnectedBtDevice(device);
    }

    public void release() {
        Log.d("jdoe-JLManager", "release: ");
        // instance is kept; initState goes back to 0, so a later init sets the manager up again.
        if (null != bluetoothManager) {
            // The callback is removed before destroy, and the bluetoothManager field itself stays
            // set.
            bluetoothManager.removeEventListener(rcspCallback);
            bluetoothManager.destroy();
        }
        initState = 0;
    }

    public void setListener(DeviceInfoListener listener) {
        // Replaces any earlier listener, and passing null stops all notifications.
        this.listener = listener;
    }
}
