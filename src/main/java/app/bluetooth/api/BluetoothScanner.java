package app.bluetooth.api;

import android.content.Context;

import app.bluetooth2.BluetoothDeviceBean;

import java.util.Set;

public interface BluetoothScanner {
    void init(Context ctx);
    void startScan();
    boolean isBluetoothEnabled();
    /**
     * A set, so devices that compare equal appear only once.
     */
    Set<BluetoothDeviceBean> getDevices();

    void addListener(ScanListener listener);

    interface ScanListener {
        void onDeviceFound(BluetoothDeviceBean device);
        void onDeviceLost(BluetoothDeviceBean device);
    }

}
