/*
 * Callbacks for the scan lifecycle, pairing and bonding states, found devices, and battery level
 * and name changes; all except pairing request, scan start and scan finish receive the Android
 * BluetoothDevice.
 */
package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

public interface BluetoothEventListener {
    // 扫描相关
    void onPairingRequest();
    void onBonding(BluetoothDevice device);
    void onScanStarted();

    //设备连接相关
    void onBondSuccess(BluetoothDevice device);
    void onBondNone(BluetoothDevice device);
    void onDeviceFound(BluetoothDevice device);
    void onScanFinished();
    void onBatteryLevelChanged(BluetoothDevice device, int level);
    void onDeviceNameChanged(BluetoothDevice device, String name);

}
