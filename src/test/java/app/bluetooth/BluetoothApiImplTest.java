/*
 * Robolectric tests for BluetoothApiImpl. They check that classic bond and battery broadcasts
 * reach a registered scan listener until release, and that bonded devices from the adapter come
 * back as BluetoothDeviceBean entries, with or without a name. Broadcasts are delivered by idling
 * the main looper, where the receivers run.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.bluetooth.api.BluetoothScanner;
import app.bluetooth2.BluetoothDeviceBean;

@RunWith(RobolectricTestRunner.class)
public class BluetoothApiImplTest {

    @Test
    public void classicBroadcastsReachTheListenerUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        // Reuses the LE test's helper to grant permissions and enable the adapter before the api
        // is built.
        BluetoothLeApiImplTest.bluetoothOn(app);
        BluetoothApiImpl api = new BluetoothApiImpl(app);
        List<String> got = new ArrayList<>();
        api.addListener(new BluetoothScanner.ScanListener() {
            @Override
            public void onBatteryLevelChanged(BluetoothDeviceBean device) {
                // The level is scraped from the bean's toString, so the test depends on that text
                // containing level= followed by a number.
                got.add("level " + device.toString().replaceAll(".*level=(-?\\d+).*", "$1"));
            }

            @Override
            public void onBondSuccess(BluetoothDeviceBean device) {
                got.add("bonded " + device.getClassicMac());
            }
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC");
        shadowOf(device).setName("SmartGlasses");
        // The bond broadcast carries a bonded device, and the assertion below expects
        // onBondSuccess for it.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        Intent battery = new Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 80);
        app.sendBroadcast(bond);
        app.sendBroadcast(battery);
        // Runs the queued broadcasts; the expected list has the bond first, then the battery
        // level.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("bonded 12:34:56:78:9A:BC", "level 80"), got);

        // Bonded devices are set only now, after construction, so getBondedDevices must read the
        // adapter at call time.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        Set<BluetoothDeviceBean> bonded = api.getBondedDevices();
        assertEquals(1, bonded.size());
        BluetoothDeviceBean bean = bonded.iterator().next();
        // The bean wraps the very same BluetoothDevice object.
        assertSame(device, bean.getDevice());
        assertEquals("SmartGlasses", bean.getName());

        // release unregisters the receiver: later broadcasts reach nobody, and a second call
        // has nothing left to unregister.
        api.release();
        got.clear();
        app.sendBroadcast(bond);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), got);
        // A second release must not throw.
        api.release();
    }

    @Test
    public void aBondedDeviceWithoutNameIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeApiImplTest.bluetoothOn(app);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        // A device with no name set still yields one entry.
        assertEquals(1, new BluetoothApiImpl(app).getBondedDevices().size());
    }
}
