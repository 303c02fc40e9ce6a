/*
 * Receives Bluetooth broadcasts from the system and turns each recognised action into a call on
 * the BluetoothEventListener given at construction. The action string picks the branch, and the
 * device extra is read once up front and passed to most listener methods. Bond state changes are
 * reported only when BLUETOOTH_CONNECT is granted on Android 12 and later. UUID broadcasts are
 * only logged, and unknown actions are ignored. When no listener was supplied, every broadcast is
 * logged as an error and dropped.
 */
package com.belvonix.btheadset.broadcastreceiver;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.bluetooth.callback.BluetoothEventListener;

/**
 * a broadcast receiver use for receive bluetooth status from OS.
 */
public class BlueReceiver extends BroadcastReceiver {
    /**
     * Listener that receives all translated events; when it is null, onReceive does nothing but
     * log.
     */
    private BluetoothEventListener callback;

    public BlueReceiver(BluetoothEventListener listener) {
        super();
        callback = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("alex_BlueReceiver", "action:" + action);

        // Read before the switch because most branches pass it on; the discovery start and finish
        // branches do not use it.
        BluetoothDevice extra_device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (null == callback) {
            Log.e("alex_BlueReceiver", "onReceive: EXTRA_DEVICE is null!");
        } else {
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    // On API 31 and later getBondState needs BLUETOOTH_CONNECT, so without that
                    // permission the event is logged and skipped instead of reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PackageManager.PERMISSION_GRANTED !=
                            ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.BLUETOOTH_CONNECT)) {
                        Log.e("alex_BlueReceiver", "onReceive: No Permission:" +
                                "BLUETOOTH_CONNECT");
                    } else {
                        // Only the three known bond states map to listener calls; any other value
                        // ends the branch with no callback.
                        switch (extra_device.getBondState()) {
                            case BluetoothDevice.BOND_NONE:
                                callback.onBondNone(extra_device);
                                break;
                            case BluetoothDevice.BOND_BONDING:
                                callback.onBonding(extra_device);
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                callback.onBondSuccess(extra_device);
                                break;
                        }
                    }

                    break;
                // Pairing requests are forwarded without the device or any extras.
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    callback.onPairingRequest();

                    break;
                case BluetoothDevice.ACTION_FOUND:
                    callback.onDeviceFound(extra_device);
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    callback.onScanStarted();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    callback.onScanFinished();
                    break;
                case BluetoothDevice.ACTION_UUID:
                    // UUIDs and the device name are only logged here; the listener gets no call
                    // for this action.
                    Parcelable[] extra_uuid = intent.getParcelableArrayExtra
                            (BluetoothDevice.EXTRA_UUID);
                    if (extra_uuid != null) {
                        for (int i = 0; i < extra_uuid.length; i++) {
                            Log.d("alex_BlueReceiver", "onReceive: extra_uuid " +
                                    extra_uuid[i].toString());
                        }
                    }

                    Log.d("alex_BlueReceiver", "onReceive: " + (extra_device.getName()));
                    break;
                case BluetoothDevice.ACTION_NAME_CHANGED:
                    String extra_device_name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    callback.onDeviceNameChanged(extra_device, extra_device_name);
                    break;
                // Matched by its literal action string; the level extra defaults to -1 when
                // absent, and that -1 is passed to the listener as is.
                case "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED":
                    int extra_level = intent.getIntExtra
                            ("android.bluetooth.device.extra.BATTERY_LEVEL", -1);
                    Log.d("alex_BlueReceiver", "onReceive: " + extra_device.getName()
                            + " level:" + extra_level);
                    callback.onBatteryLevelChanged(extra_device, extra_level);
                // The battery branch runs on into this label; since default only breaks, nothing
                // further happens.
                default:
                    break;
            }
        }
    }
}
