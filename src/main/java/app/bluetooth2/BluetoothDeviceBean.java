/*
 * Holds one Bluetooth device's display data, copied out of a BluetoothDevice, with separate slots
 * for a classic and a BLE address and device. Every field is package-private and has a setter, so
 * code in this package can fill it either way.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceBean {

    String   classicMac;
    /**
     * Not filled by LocalUtils.createDeviceBean, so it stays null unless set through setBleMac.
     */
    String   bleMac;
    String   name;
    int      type;
    /**
     * Battery percentage from LocalUtils.readBatteryLevel, which stores -1 when the level could
     * not be read.
     */
    int      level;
    int      bondState;
    BluetoothDevice device;
    /**
     * Like bleMac, this stays null until setBleDevice is called.
     */
    BluetoothDevice bleDevice;

    public String getClassicMac() {
        return classicMac;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public void setClassicMac(String classicMac) {
        this.classicMac = classicMac;
    }


    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes every field, so null addresses and devices print as "null".
        return "BluetoothDeviceBean{" + "classicMac='" + classicMac + '\'' + ", bleMac='" + bleMac + '\'' + ", " + "name" +
                "='" + name + '\'' + ", type=" + type + ", level=" + level + ", bondState=" + bondState + ", device=" + device +
                ", bleDevice=" + bleDevice + '}';
    }
}
