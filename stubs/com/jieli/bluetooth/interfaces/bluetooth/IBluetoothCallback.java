// Stand-in for the Jieli RCSP SDK's Bluetooth event interface: the events BluetoothCallbackManager fans out.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import java.util.List;
import java.util.UUID;

public interface IBluetoothCallback {
    void onA2dpStatus(BluetoothDevice device, int status);
    void onAdapterStatus(boolean bEnabled, boolean bEnabling);
    void onBleConnection(BluetoothDevice device, int status);
    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);
    void onBleDataNotification(BluetoothDevice device, UUID service, UUID character, byte[] value);
    void onBleNotificationStatus(BluetoothDevice device, UUID service, UUID characteristic, boolean isEnabled);
    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> gattServices);
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status);
    void onBondStatus(BluetoothDevice device, int status);
    void onBrEdrConnection(BluetoothDevice device, int status);
    void onBtDeviceConnectStatus(BluetoothDevice btDevice, int status);
    void onConnection(BluetoothDevice device, int status);
    void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status);
    void onDeviceCommand(BluetoothDevice device, CommandBase command);
    void onDeviceData(BluetoothDevice device, byte[] bytes);
    void onDeviceResponse(BluetoothDevice device, CommandBase commandBase);
    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids);
    void onDeviceVadEnd(BluetoothDevice device);
    void onDeviceVoiceData(BluetoothDevice device, byte[] pcmData);
    void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData);
    void onDiscovery(BluetoothDevice device);
    void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage);
    void onDiscoveryStatus(boolean isBle, boolean isStart);
    void onError(BaseError baseError);
    void onHfpStatus(BluetoothDevice device, int status);
    void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage);
    void onSppDataNotification(BluetoothDevice device, byte[] bytes);
    void onSppStatus(BluetoothDevice device, int status);
    void onSwitchConnectedDevice(BluetoothDevice device);
}
