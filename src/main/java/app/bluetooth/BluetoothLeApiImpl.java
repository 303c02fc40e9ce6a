/*
 * Scans for BLE devices whose advertising carries a recognized payload, and bridges connection and
 * auth-key requests to a shared manager. Each named scan result goes through parseScanResult.
 * Accepted results become beans holding the BLE MAC and the advertised classic MAC; each BLE
 * device is recorded once, but the listener hears of it on every hit. Manager replies return
 * through connectionCallback, which is registered only in setListener, so setListener must come
 * before pair or getAuthKey for their results to arrive. Permission is rechecked before each use
 * of the device getters.
 */
package app.bluetooth;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jieli.bluetooth.bean.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.bluetooth.api.BluetoothConnector;
import app.bluetooth.ble.JieliManager;
import app.bluetooth.beacon.AdvPacket;
import app.bluetooth.beacon.ScannedDevice;
import app.bluetooth.beacon.StandardAdvPacket;
import app.bluetooth.beacon.TypedAdvPacket;
import app.bluetooth2.BluetoothDeviceBean;
import app.bluetooth2.LocalUtils;

/**
 * BLE side. Construction starts an unfiltered LE scan when all PERMISSIONS are granted (always
 * before Android 12), then obtains the shared manager used for connecting and querying device info.
 */
public class BluetoothLeApiImpl implements BluetoothConnector {
    /**
     * Checked together only in init. onScanResult and parseScanResult recheck BLUETOOTH_CONNECT
     * alone for every result.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE
    };
    private final Context appContext;
    private final LocalUtils deviceConverter = new LocalUtils();
    /**
     * scanner, scanCallback and adapter are set only by startScan, so they stay null when the
     * startup check fails, and release then skips stopScan.
     */
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BluetoothAdapter adapter;
    /**
     * Holds the BLE devices already recorded; membership keeps scannedDevices at one bean per
     * device, as judged by BluetoothDevice equality.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Beans accepted by parseScanResult. isSupportBle() matches against their classic MACs, and
     * release() empties the list.
     */
    private final List<BluetoothDeviceBean> scannedDevices = new ArrayList<>(4);
    Set<BluetoothDeviceBean> bondedDevices = new ArraySet<>(4);
    /**
     * Single listener for support, connection and auth-key events, replaced by setListener.
     */
    private ConnectionListener listener;
    /**
     * Fetched in init, and again in setListener, pair and getAuthKey whenever it is still null.
     * release releases it but keeps the reference.
     */
    private JieliManager jieliManager;

    /**
     * Bridges manager events to the listener. A non-null DeviceInfo delivers its auth key through
     * listener.onAuthKey; a null one is only logged.
     */
    private JieliManager.DeviceInfoListener connectionCallback = new JieliManager.DeviceInfoListener() {
        @Override
        public void onDeviceInfo(@Nullable DeviceInfo deviceInfo) {
            if (deviceInfo != null) {
                if (listener != null) {
                    listener.onAuthKey(deviceInfo.getAuthKey());
                }

            } else {
                Log.e("jdoe-BluetoothBleApiImpl", "onCommandResponse: error!");
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            if (listener != null) {
                // The status is passed to the listener unchanged. The bean is made fresh from the
                // device by createDeviceBean, not looked up in scannedDevices.
                listener.onConnectionState(deviceConverter.createDeviceBean(device), status);
            }
        }
    };


    public BluetoothLeApiImpl(@NonNull Context appContext) {
        Log.d("jdoe-BluetoothBleApiImpl", "BluetoothBleApiImpl: " + "Version: " + "2025-04-17-10:48");
        this.appContext = appContext;
        init();
    }

    private void init() {
        // These permissions exist from Android 12; earlier ones are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || deviceConverter.checkPermissions(appContext, PERMISSIONS)) {
            // Without permission no scan starts, but the manager below is still fetched and
            // initialized.
            startScan();
        } else {
            Log.e("jdoe-BluetoothBleApiImpl", "init: No permission!!!");
        }
        // jieliManager.init() runs only while the static JieliManager.initState is 0.
        if (jieliManager == null) {
            jieliManager = JieliManager.getInstance(appContext.getApplicationContext());
            // The null check means init is skipped if getInstance returns null.
            if (jieliManager != null && JieliManager.initState == 0) {
                jieliManager.init();
            }
        }
    }

    private void startScan() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off. The check below then skips
        // the scan, and nothing starts it later.
        scanner = adapter.getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batch results are only counted in the log; single results arrive through
                // onScanResult.
                super.onBatchScanResults(results);
                Log.d("jdoe-BluetoothBleApiImpl", "onBatchScanResults: " + results.size());
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // A failed scan is only logged and is not retried.
                Log.d("jdoe-BluetoothBleApiImpl", "onScanFailed: " + errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Rechecked for each result because getName below needs BLUETOOTH_CONNECT from
                // Android 12.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) != PERMISSION_GRANTED) {
                    Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: No permission Manifest.permission.BLUETOOTH_CONNECT");
                    return;
                }
                if (result.getDevice().getName() != null) {
                    Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + result.getDevice().getName() + " type:" + result.getDevice().getType());
                }
                // TextUtils.isEmpty is true for both null and empty names, so a result without a
                // name is dropped before parsing.
                if (TextUtils.isEmpty(result.getDevice().getName())) {
                    return;
                }
                BluetoothDeviceBean deviceBean = parseScanResult(result);
                if (deviceBean == null) {
                    return;
                }
                // Only the first accepted result from a device is recorded. Later results still
                // reach the listener below, so onSupportBle can fire many times for one device.
                if (!devices.contains(result.getDevice())) {
                    devices.add(result.getDevice());
                    scannedDevices.add(deviceBean);
                }
                if (listener != null) {
                    listener.onSupportBle(deviceBean);
                }
            }
        };
        if (adapter.isEnabled() && scanner != null) {
            // Started without filters or settings, so every advertiser reaches onScanResult and
            // all filtering happens in code.
            scanner.startScan(scanCallback);
        } else {
            Log.e("jdoe-BluetoothBleApiImpl", "蓝牙不可用...");
        }
    }

    /**
     * Returns null when permission is missing, the name or scan record is absent, the payload is
     * invalid or fails to parse, the high brand ID is not 0, no name is available, or the brand ID
     * is 9. Otherwise it returns a new bean.
     */
    private BluetoothDeviceBean parseScanResult(ScanResult result) {
        int permission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permission != PackageManager.PERMISSION_GRANTED) {
            Log.e("jdoe-BluetoothBleApiImpl", "isJL: NO " +
                    "PERMISSION BLUETOOTH_CONNECT");
            return null;
        }
        if (result.getDevice().getName() == null) {
            return null;
        }
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null || scanRecord.getBytes() == null) {
            return null;
        }
        // Reads the manufacturer-specific block for one fixed company identifier. It is null when
        // the advertisement has none, and isValid judges that value.
        byte[] data = scanRecord.getManufacturerSpecificData(47138);
        if (!AdvPacket.isValid(data)) {
            Log.d("jdoe-BluetoothBleApiImpl", "isDeviceBeacon=false");
            return null;
        }
        AdvPacket advPacket = AdvPacket.parse(data);
        // A null parse result falls through to the final return null.
        if (advPacket != null && advPacket.getHighBrandId() == 0) {
            // Relies on AdvPacket.parse returning a TypedAdvPacket whenever getHighBrandId() is 0.
            // Any other subtype here throws ClassCastException.
            TypedAdvPacket typeAdvPacket = (TypedAdvPacket) advPacket;
            ScannedDevice scannedDevice = new ScannedDevice(result, typeAdvPacket);
            if (TextUtils.isEmpty(scannedDevice.getDisplayName()) && TextUtils.isEmpty(result.getDevice().getName())) {
                Log.d("jdoe-BluetoothBleApiImpl", "device name empty! " + scannedDevice.getAddress());
                return null;
            }

            //过滤品牌 ID 为 9 的广播
            if (advPacket.getBrandId() == 9) {
                return null;
            }
            // These logs show the parsed fields; of these, only the addresses are copied into the
            // bean.
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "BleAddress:" + result.getDevice().getAddress());
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "deviceBeacon0.getIcType():" + advPacket.getIcType());
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "classicsAddress:" + typeAdvPacket.getAddress());
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "getBrandId:" + advPacket.getBrandId());
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "deviceBeacon0.getLicense():" + advPacket.getLicense());
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "deviceBeacon0.getProductId():" + advPacket.getProductId());
            Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: " + "result.getRssi():" + result.getRssi());
            // There are two addresses. The BLE MAC comes from the scan result and the classic MAC
            // from the advertised payload; isSupportBle() matches on the classic one.
            BluetoothDeviceBean deviceBean = deviceConverter.createDeviceBean(result.getDevice());
            deviceBean.setBleDevice(result.getDevice());
            deviceBean.setBleMac(result.getDevice().getAddress());
            // isSupportBle later compares this payload address, ignoring letter case.
            deviceBean.setClassicMac(typeAdvPacket.getAddress());
            // Version 1 standard packets also log battery, charging and connection fields, but
            // those values are not stored on the bean.
            if (advPacket.getVersion() == 1 &&
                    advPacket instanceof StandardAdvPacket) {
                StandardAdvPacket standardPacket = (StandardAdvPacket) advPacket;
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: isConnected:" + standardPacket.isConnected());
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: useCustomSppUuid:" + standardPacket.isUseCustomSppUuid());
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: mLeftBatteryLevel:" + standardPacket.getLeftLevel());
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: mRightBatteryLevel:" + standardPacket.getRightLevel());
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: mCaseBatteryLevel:" + standardPacket.getCaseLevel());

                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: mLeftCharging:" + standardPacket.isLeftCharging());
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: mRightCharging:" + standardPacket.isRightCharging());
                Log.d("jdoe-BluetoothBleApiImpl", "onScanResult: mCaseCharging:" + standardPacket.isCaseCharging());
            }

            return deviceBean;
        }
        return null;
    }


    @Override
    public void setListener(ConnectionListener listener) {
        // This is the only place connectionCallback is handed to the manager; calling this again
        // re-registers the same callback.
        this.listener = listener;
        if (jieliManager == null) {
            jieliManager = JieliManager.getInstance(appContext.getApplicationContext());
        }
        jieliManager.setListener(connectionCallback);
    }

    /**
     * Stops the scan, releases the manager and forgets scanned beans, so isSupportBle() then
     * matches only by name.
     */
    @Override
    public void release() {
        // Both are null when startScan never ran, as when the startup permission check failed.
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        if (jieliManager != null) {
            jieliManager.release();
        }
        // Both lists are cleared together so that devices and scannedDevices stay in step.
        devices.clear();
        scannedDevices.clear();
    }

    /**
     * Connects using bean.getDevice(), not the BLE device set during scanning. A call for an
     * already connected device only logs.
     */
    @Override
    public void pair(BluetoothDeviceBean bean) {
        Log.d("jdoe-BluetoothBleApiImpl", "connectBle: " + bean);
        if (jieliManager == null) {
            jieliManager = JieliManager.getInstance(appContext.getApplicationContext());
        }
        // isConnected and connect receive bean.getDevice(). The outcome is reported later through
        // connectionCallback.onConnection with a status.
        if (!jieliManager.isConnected(bean.getDevice())) {
            Log.d("jdoe-BluetoothBleApiImpl", "connectBle: ");
            jieliManager.connect(bean.getDevice());
        } else {
            Log.d("jdoe-BluetoothBleApiImpl", "connectBle: already connected");
        }
    }

    @Override
    public void getAuthKey(BluetoothDeviceBean bean) {
        // There are two gates: the manager must report the device connected, and isSupportBle()
        // must accept the bean. The reply comes back later through
        // connectionCallback.onDeviceInfo.
        Log.d("jdoe-BluetoothBleApiImpl", "getAuthKey: " + bean);
        BluetoothDevice bluetoothDevice = bean.getDevice();
        if (jieliManager == null) {
            jieliManager = JieliManager.getInstance(appContext.getApplicationContext());
        }
        if (!jieliManager.isConnected(bluetoothDevice)) {
            Log.e("jdoe-BluetoothBleApiImpl", "getAuthKey: not connect");
            return;
        }
        if (isSupportBle(bean)) {
            jieliManager.queryDeviceInfo(bluetoothDevice);
        } else {
            //其他设备
            Log.e("jdoe-BluetoothBleApiImpl", "getAuthKey: not support other device ,only support X5 PRO");
        }


    }

    @Override
    public boolean isSupportBle(BluetoothDeviceBean bean) {
        // Linear search over the recorded beans, comparing classic MACs case-insensitively, so
        // addresses that differ only in letter case still match.
        for (BluetoothDeviceBean x : scannedDevices) {
            if (bean.getClassicMac().equalsIgnoreCase(x.getClassicMac())) {
                Log.d("jdoe-BluetoothBleApiImpl", "supportBle: " + true);
                return true;
            }
        }
        // Fallback when no recorded bean matches: one fixed device name, compared ignoring case,
        // is accepted even with no scan record.
        if ("X5 PRO".equalsIgnoreCase(bean.getName())) {
            Log.d("jdoe-BluetoothBleApiImpl", "supportBle: only debugging");
            return true;
        }
        return false;
    }

}
