package app.bluetooth.api;

import app.bluetooth2.BluetoothDeviceBean;

public interface BluetoothConnector {

    void pair(BluetoothDeviceBean pairedDevices);

    /**
     * connect takes no device, while pair, disconnect and isConnected each take a device bean.
     */
    void connect();

    void disconnect(BluetoothDeviceBean address);

    void setListener(ConnectionListener connectionEventListener);

    boolean isConnected(BluetoothDeviceBean address);

    interface ConnectionListener {
        void onDeviceReady(BluetoothDeviceBean deviceAddress);
        void onConnectionState(BluetoothDeviceBean deviceAddress, int state);
        void onError(String message);
    }
}
