/*
 * Relays Bluetooth events to listeners. The manager implements IBluetoothCallback itself, so the
 * Bluetooth layer can hold it as one callback. Each event method wraps its arguments in a lambda
 * and passes it to the inherited postCbEvent. The lambda takes an IBluetoothCallback and calls the
 * same method on it with the captured arguments. postCbEvent alone decides which callbacks get the
 * event and when. This class keeps no state of its own, and the Handler given to the constructor
 * goes straight to the superclass.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;

import java.util.List;
import java.util.UUID;

/**
 * The generic argument sets the type that postCbEvent hands to each lambda. That is why every
 * lambda here can call an IBluetoothCallback method directly.
 */
public class BluetoothCallbackManager extends CbBasicHelper<IBluetoothCallback> implements IBluetoothCallback {

    /**
     * The Handler is passed on unchanged. This class never reads it.
     */
    public BluetoothCallbackManager(Handler mHandler) {
        super(mHandler);
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onA2dpStatus(device, status));
    }

    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bEnabling) {
        postCbEvent(callback -> callback.onAdapterStatus(bEnabled, bEnabling));
    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBleConnection(device, status));
    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        postCbEvent(callback -> callback.onBleDataBlockChanged(device, block, status));
    }

    @Override
    public void onBleDataNotification(BluetoothDevice device, UUID service, UUID character, byte[] value) {
        // Only the array reference is captured, not its contents. If the lambda runs after this
        // method returns and the caller reuses the array, callbacks see the updated bytes.
        postCbEvent(callback -> callback.onBleDataNotification(device, service, character, value));
    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID service, UUID characteristic, boolean isEnabled) {
        postCbEvent(callback -> callback.onBleNotificationStatus(device, service, characteristic, isEnabled));
    }

    @Override
    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices) {
        // The service list is captured by reference, like the byte arrays. Callbacks therefore
        // receive the same list object the caller passed in.
        postCbEvent(callback -> callback.onBleServiceDiscovery(device, status, gattServices));
    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status) {
        // The written bytes and the status are forwarded together. A callback can match a write
        // result to the payload that produced it without any tracking in this class.
        postCbEvent(callback -> callback.onBleWriteStatus(device, serviceUuid, characteristicUuid, value, status));
    }


    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBondStatus(device, status));
    }

    @Override
    public void onBrEdrConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onBrEdrConnection(device, status));
    }

    @Override
    public void onBtDeviceConnectStatus(BluetoothDevice btDevice, int status) {
        postCbEvent(callback -> callback.onBtDeviceConnectStatus(btDevice, status));
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onConnection(device, status));
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        postCbEvent(callback -> callback.onConnectionUpdated(gatt, interval, latency, timeout, status));
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        postCbEvent(callback -> callback.onDeviceCommand(device, command));
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] bytes) {
        // This takes raw bytes, while onDeviceCommand and onDeviceResponse take CommandBase
        // objects. Each is a separate event, so a callback gets only the forms it implements.
        postCbEvent(callback -> callback.onDeviceData(device, bytes));
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase commandBase) {
        postCbEvent(callback -> callback.onDeviceResponse(device, commandBase));
    }

    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
        postCbEvent(callback -> callback.onDeviceUuidsDiscovery(device, uuids));
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDeviceVadEnd(device));
    }

    /**
     * The deprecated raw PCM overload is still relayed. Callbacks that only override this version
     * keep receiving its events.
     */
    @Deprecated
    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] pcmData) {
        postCbEvent(callback -> callback.onDeviceVoiceData(device, pcmData));
    }

    /**
     * Java resolves this overload by the VoiceData parameter type, so it never reaches the byte
     * array version above.
     */
    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData) {
        postCbEvent(callback -> callback.onDeviceVoiceData(device, voiceData));
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
        postCbEvent(callback -> callback.onDiscovery(device));
    }

    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
        // Both onDiscovery overloads are relayed separately. A caller that fires only one of them
        // reaches only that overload on each callback.
        postCbEvent(callback -> callback.onDiscovery(device, bleScanMessage));
    }

    @Override
    public void onDiscoveryStatus(boolean isBle, boolean isStart) {
        postCbEvent(callback -> callback.onDiscoveryStatus(isBle, isStart));
    }

    @Override
    public void onError(BaseError baseError) {
        // Errors go through the same postCbEvent path as every other event. They get no separate
        // handling here.
        postCbEvent(callback -> callback.onError(baseError));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onHfpStatus(device, status));
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {
        postCbEvent(callback -> callback.onShowDialog(device, bleScanMessage));
    }

    @Override
    public void onSppDataNotification(BluetoothDevice device, byte[] bytes) {
        postCbEvent(callback -> callback.onSppDataNotification(device, bytes));
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
        postCbEvent(callback -> callback.onSppStatus(device, status));
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        // As with every method in this class, the argument is forwarded as given. Nothing is
        // filtered or checked before it reaches postCbEvent.
        postCbEvent(callback -> callback.onSwitchConnectedDevice(device));
    }
}
