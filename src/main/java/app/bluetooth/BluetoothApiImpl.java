/*
 * Wraps classic Bluetooth for the app. The constructor runs the permission check once and, if it
 * passes, registers one broadcast receiver whose events land in the inner callback. Only
 * battery-level changes and successful bonds reach the ScanListener, and only once addListener has
 * been called, because a null listener means those events are logged and dropped. getBondedDevices
 * works apart from the receiver: it asks the default adapter on each call and rebuilds one shared
 * set of beans, reading battery levels through the helper. release unregisters the receiver, and
 * no events arrive after that.
 */
package app.bluetooth;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.ArraySet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.bluetooth.api.BluetoothScanner;
import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth2.BluetoothDeviceBean;
import app.bluetooth2.LocalUtils;

import com.belvonix.btheadset.broadcastreceiver.BlueReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Classic Bluetooth side. On Android 12 and later, broadcast events reach the callback below only
 * if all three PERMISSIONS were granted when the constructor ran; nothing retries later.
 */
public class BluetoothApiImpl implements BluetoothScanner {
    /**
     * Checked as one array only in init. The event handlers and getBondedDevices recheck just
     * BLUETOOTH_CONNECT each time, because the device getters they call need it from Android 12.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE
    };
    private final Context context;
    /**
     * Helper used here for the startup permission check, bean creation on bond success, battery
     * reads and opening the settings screen.
     */
    private final LocalUtils deviceConverter = new LocalUtils();
    /**
     * Filled by onDeviceFound. The contains check stores a device reported several times during
     * discovery only once, as judged by BluetoothDevice equality.
     */
    private final List<BluetoothDevice> scannedDevices = new ArrayList<>();
    private final List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Set only in registerReceiver, so it stays null when the startup permission check fails.
     * getBondedDevices and isBluetoothEnabled fetch the default adapter themselves rather than
     * using it.
     */
    private BluetoothAdapter adapter;
    /**
     * Single listener, replaced by addListener. While it is null, battery and bond events are
     * logged and dropped.
     */
    private BluetoothScanner.ScanListener listener;
    /**
     * Shared result of getBondedDevices(). It is cleared and refilled on every call, so a set
     * handed out earlier changes under its holder.
     */
    Set<BluetoothDeviceBean> bondedDevices = new ArraySet<>(4);
    /**
     * Non-null only between registration and release. release nulls it, so a second release call
     * does nothing.
     */
    private BlueReceiver receiver;

    /**
     * Receives events from BlueReceiver. Most handlers only log; onBatteryLevelChanged and
     * onBondSuccess are the only ones that reach the listener.
     */
    private final BluetoothEventListener callback = new BluetoothEventListener() {
        @Override
        public void onPairingRequest() {
            Log.e("jdoe-BluetoothApiImpl", "开始配对");
        }

        @Override
        public void onScanStarted() {
            Log.e("jdoe-BluetoothApiImpl", "开始扫描");
        }

        @Override
        public void onBonding(BluetoothDevice device) {
            Log.e("jdoe-BluetoothApiImpl", "配对中");
        }

        @Override
        public void onBatteryLevelChanged(BluetoothDevice device, int level) {
            // Checked again for each event, so a permission missing at event time skips the device
            // getters below instead of calling them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
                Log.e("jdoe-BluetoothApiImpl", "onLevelChanged: No permission BLUETOOTH_CONNECT!!!");
                return;
            }
		Log.d("jdoe-BluetoothApiImpl", "onLevelChanged: " + device.getName() + " level:" + level);
		if (listener != null) {
			// The bean is built field by field here so it carries the level from the broadcast,
			// whereas the bond-success path uses the helper instead.
			BluetoothDeviceBean bean = new BluetoothDeviceBean();
			bean.setName(device.getName());
			bean.setLevel(level);
			bean.setClassicMac(device.getAddress());
			bean.setType(device.getType());
			bean.setBondState(device.getBondState());
			listener.onBatteryLevelChanged(bean);
		}
        }

        @Override
        public void onBondSuccess(BluetoothDevice device) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
                Log.e("jdoe-BluetoothApiImpl", "onBondSuccess: No permission BLUETOOTH_CONNECT!!!");
                return;
            }
            Log.e("jdoe-BluetoothApiImpl", "配对成功" + device.getName() + " type:" + device.getType() + " address:" + device.getAddress());
            // The bonded device is reported to the listener through onBondSuccess.
            if(listener!=null){
				// createDeviceBean decides which fields the reported bean carries; no battery
				// level is set on this path.
				listener.onBondSuccess(deviceConverter.createDeviceBean(device));
			}

        }

        @Override
        public void onScanFinished() {
            Log.e("jdoe-BluetoothApiImpl", "结束扫描");

        }

        @Override
        public void onBondNone(BluetoothDevice device) {
            Log.e("jdoe-BluetoothApiImpl", "取消配对");
        }

        @Override
        public void onDeviceNameChanged(BluetoothDevice device, String name) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
                Log.e("jdoe-BluetoothApiImpl", "onNameChanged: No permission BLUETOOTH_CONNECT!!!");
                return;
            }
            // Name changes are only logged; the new name is neither stored nor forwarded.
            Log.d("jdoe-BluetoothApiImpl", "onNameChanged: " + device.getName() + " name:" + name + " type:" + device.getType());
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
                Log.e("jdoe-BluetoothApiImpl", "onScanning: No permission BLUETOOTH_CONNECT!!!");
                return;
            }
            Log.e("jdoe-BluetoothApiImpl", "扫描到设备-->" + device.getName());
            if (!scannedDevices.contains(device)) {
                scannedDevices.add(device);
            }
        }
    };


    /**
     * Registration happens here, once. If permissions are missing, adapter and receiver stay null
     * and release() does nothing.
     */
    public BluetoothApiImpl(@NonNull Context context) {
        Log.d("jdoe-BluetoothApiImpl", "BluetoothApiImpl: " + "Version: " + " 2025-04-17-10:48");
        this.context = context;
        init();
    }

    private void init() {
        // 检查权限
        // These permissions exist from Android 12; earlier ones are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || deviceConverter.checkPermissions(context, PERMISSIONS)) {
            setUp();
        } else {
            Log.e("jdoe-BluetoothApiImpl", "init: No permission!!!");
        }

    }

    private void setUp() {
        registerReceiver();
    }

    private void registerReceiver() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // One filter covers discovery, pairing, bond, class, name, UUID and battery actions. The
        // receiver gets only broadcasts that match one of them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//搜索
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索结束
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");

        // callback is a field initializer, so it is already assigned when the constructor reaches
        // this point through init and setUp.
        receiver = new BlueReceiver(callback);
        // The receiver stays registered until release() unregisters it; after that no further
        // events reach the callback.
        context.registerReceiver(receiver, filter);
    }


    /**
     * Returns null, not an empty set, when BLUETOOTH_CONNECT is missing on Android 12 and later, so
     * callers must check for null.
     */
    @Override
    public Set<BluetoothDeviceBean> getBondedDevices() {
        // A fresh default adapter is used, so this still works when init skipped registration.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
            Log.e("jdoe-BluetoothApiImpl", "getBondedDevices: no permission:BLUETOOTH_CONNECT");
            return null;
        }
        // When the adapter is off, Android returns an empty set here, so the shared set ends up
        // empty rather than null.
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        //重置一下
        bondedDevices.clear();
        // index only numbers the log lines and is not stored on the beans.
        int index = 0;
        for (BluetoothDevice d : devices) {
            Log.d("jdoe-BluetoothApiImpl", index + " getBondedDevices: " + d.getName() + " " + d.getAddress());
            BluetoothDeviceBean bean = new BluetoothDeviceBean();
            bean.setBondState(d.getBondState());
            bean.setClassicMac(d.getAddress());
            bean.setType(d.getType());
            bean.setName(d.getName());
            bean.setDevice(d);
            // One battery read per bonded device through the helper, on every call; for example,
            // three bonded devices mean three reads.
            int level = deviceConverter.readBatteryLevel(d);
            bean.setLevel(level); // 设置电量
            bondedDevices.add(bean);
            index++;
        }
        // The same set instance is returned on every call.
        return bondedDevices;
    }

    @Override
    public void release() {
        // receiver is null when registration never happened or release already ran. Unregistering
        // a receiver that is not registered makes Android throw IllegalArgumentException, and this
        // check prevents that call.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

    }

    @Override
    public void addListener(ScanListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.listener = listener;
    }

    /**
     * Opens the Bluetooth settings screen through the given context.
     */
    @Override
    public void openBluetoothSettings(Context activity) {
        deviceConverter.openBluetoothSettings(activity);
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, which is reported here as
        // disabled.
        if (null == defaultAdapter) return false;
        return defaultAdapter.isEnabled();
    }


}
