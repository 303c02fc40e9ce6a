/*
 * Declares the scanner side of the Bluetooth layer: opening system Bluetooth settings, reading
 * adapter state and bonded devices, and notifying added listeners of battery changes and new
 * bonds.
 */
package app.bluetooth.api;

import android.content.Context;

import app.bluetooth2.BluetoothDeviceBean;

import java.util.Set;

public interface BluetoothScanner {
    void openBluetoothSettings(Context ctx);
    void release();
    boolean isBluetoothEnabled();
    Set<BluetoothDeviceBean> getBondedDevices();

    void addListener(ScanListener listener);

    interface ScanListener {
        void onBatteryLevelChanged(BluetoothDeviceBean device);
        void onBondSuccess(BluetoothDeviceBean device);
    }

}
