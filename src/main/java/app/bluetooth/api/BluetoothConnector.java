package app.bluetooth.api;

import app.bluetooth2.BluetoothDeviceBean;

public interface BluetoothConnector {

    void pair(BluetoothDeviceBean device);

    /**
     * release takes no device, while pair, getAuthKey and isSupportBle each take a device bean.
     */
    void release();

    void getAuthKey(BluetoothDeviceBean device);

    void setListener(ConnectionListener listener);

    boolean isSupportBle(BluetoothDeviceBean device);

    interface ConnectionListener {
        void onSupportBle(BluetoothDeviceBean device);
        void onConnectionState(BluetoothDeviceBean device, int state);
        void onAuthKey(String authKey);
    }
}
