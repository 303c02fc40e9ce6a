package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

/**
 * No default methods, so an implementation must handle every scan and connection event below.
 */
public interface BluetoothEventListener {
    // 扫描相关
    void onScanStarted();
    void onDeviceFound(BluetoothDevice device);
    void onScanStopped();

    //设备连接相关
    void onDeviceConnected(BluetoothDevice deviceAddress);
    void onDeviceDisconnected(BluetoothDevice deviceAddress);
    void onDeviceReady(BluetoothDevice deviceAddress);
    void onAdapterOff();
    void onRssiChanged(BluetoothDevice deviceAddress,int rssi);
    void onDeviceNameChanged(BluetoothDevice deviceAddress,String name);

}
