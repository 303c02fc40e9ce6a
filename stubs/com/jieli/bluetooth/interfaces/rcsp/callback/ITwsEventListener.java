// Stand-in for the Jieli RCSP SDK's TWS event listener: the events TwsEventListenerHelper fans out.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

public interface ITwsEventListener {
    void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg);
    void onDeviceRequestOp(BluetoothDevice device, int op);
    void onDeviceSettingsInfo(BluetoothDevice device, int op, ADVInfoResponse msg);
    void onTwsStatusChange(BluetoothDevice device, boolean isTwsConnected);
}
