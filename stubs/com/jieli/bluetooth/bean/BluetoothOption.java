// Stand-in for the Jieli RCSP SDK's BluetoothOption: the settings JL_BluetoothManager.configure takes.
package com.jieli.bluetooth.bean;

public class BluetoothOption {
    private int priority;
    private String scanFilterData;
    private boolean autoConnectBle;
    private boolean reconnect;
    private int timeoutMs = 3000;
    private int mtu = 20;
    private boolean useDeviceAuth = true;

    public static BluetoothOption createDefaultOption() {
        return new BluetoothOption();
    }

    public BluetoothOption setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BluetoothOption setScanFilterData(String scanFilterData) {
        this.scanFilterData = scanFilterData;
        return this;
    }

    public BluetoothOption setAutoConnectBle(boolean autoConnectBle) {
        this.autoConnectBle = autoConnectBle;
        return this;
    }

    public BluetoothOption setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        return this;
    }

    public BluetoothOption setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public BluetoothOption setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public BluetoothOption setUseDeviceAuth(boolean useDeviceAuth) {
        this.useDeviceAuth = useDeviceAuth;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public boolean isUseDeviceAuth() {
        return useDeviceAuth;
    }
}
