/*
 * Helpers for a Bluetooth screen: a permission check, a copy of a BluetoothDevice into a
 * BluetoothDeviceBean, a battery-level read through reflection, and a launch of the system
 * Bluetooth settings. The permission list is held in a static field, so checkPermissions must run
 * before allPermissionsGranted is called alone.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LocalUtils {

    private static final String TAG = "demo-LocalUtils";

    /**
     * Shared by every instance because it is static; each checkPermissions call replaces it for
     * all of them.
     */
    static String[] permissions;

    public  boolean checkPermissions(Context context, String[] needPermissions) {
        // Stores the array first because allPermissionsGranted reads only the static field; with
        // the field still null, the loop there would throw a NullPointerException.
        this.permissions = needPermissions;
        return allPermissionsGranted(context);
    }

    /**
     * Logs each permission's result and returns true only when none is missing; an empty array
     * gives true.
     */
    public  boolean allPermissionsGranted(Context context) {
        List<String> stringList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkPermissions OK: " + permission);
            } else {
                stringList.add(permission);
                Log.e(TAG, "checkPermissions ERROR: " + permission);
            }
        }

        if (!stringList.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Only name, battery level, classic address, type and bond state are copied; device, bleMac
     * and bleDevice stay null.
     */
    public BluetoothDeviceBean createDeviceBean(BluetoothDevice device) {
        BluetoothDeviceBean bean = new BluetoothDeviceBean();
        bean.setName(device.getName());
        bean.setLevel(readBatteryLevel(device));
        bean.setClassicMac(device.getAddress());
        bean.setType(device.getType());
        bean.setBondState(device.getBondState());

        return bean;
    }


    /**
     * Uses reflection to call the adapter's getConnectionState and the device's isConnected and
     * getBatteryLevel. It returns the level only when the adapter reports STATE_CONNECTED, the
     * device reports connected and the level is 0 or more; every other case gives -1.
     */
    public int readBatteryLevel(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        try {
            final Method getConnectionState =
                    BluetoothAdapter.class.getDeclaredMethod("getConnectionState", null);
            getConnectionState.setAccessible(true);
            int connectionState = (int) getConnectionState.invoke(adapter, null);

            if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                final Method getBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel", null);
                getBatteryLevel.setAccessible(true);

                final Method isConnect = BluetoothDevice.class.getDeclaredMethod("isConnected", null);
                isConnect.setAccessible(true);

                boolean connected = (boolean) isConnect.invoke(device, null);
                int batteryLevel = (int) getBatteryLevel.invoke(device, null);

                if (device != null &&
                        batteryLevel >= 0 && connected) {
                    Log.d(TAG, device.getName() + "    电量:  " + batteryLevel);
                    return batteryLevel;
                }


            } else {
                Log.e(TAG, "No Connected Bluetooth Devices Found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void openBluetoothSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
