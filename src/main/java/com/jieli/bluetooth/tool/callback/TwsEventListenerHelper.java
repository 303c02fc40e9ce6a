/*
 * Relays TWS events to the ITwsEventListener callbacks kept by its CbBasicHelper base, in the same
 * way as the RCSP manager: each method wraps its call in a lambda for postCbEvent, with the
 * arguments unchanged.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.rcsp.callback.ITwsEventListener;

public class TwsEventListenerHelper extends CbBasicHelper<ITwsEventListener> implements ITwsEventListener {
    @Override
    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {
        // These parameters lack final but are never reassigned, which is what lets the lambdas
        // capture them.
        postCbEvent(callback -> callback.onDeviceBroadcast(device, broadcastMsg));
    }

    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        postCbEvent(callback -> callback.onDeviceRequestOp(device, op));
    }

    @Override
    public void onDeviceSettingsInfo(BluetoothDevice device, int op, ADVInfoResponse msg) {
        // op and msg travel in one call, so a listener sees both together.
        postCbEvent(callback -> callback.onDeviceSettingsInfo(device, op, msg));
    }

    @Override
    public void onTwsStatusChange(BluetoothDevice device, boolean isTwsConnected) {
        postCbEvent(callback -> callback.onTwsStatusChange(device, isTwsConnected));
    }
}
