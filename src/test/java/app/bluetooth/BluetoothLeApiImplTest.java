/*
 * Robolectric tests for BluetoothLeApiImpl's scan filtering and for ScannedDevice equality.
 * scanResult builds a raw advertising record with one manufacturer-data structure, and bluetoothOn
 * prepares the adapter; both helpers are shared with BluetoothApiImplTest. The first test feeds
 * results straight into the scan callback the api registered and checks which ones reach
 * onSupportBle.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.bluetooth.api.BluetoothConnector;
import app.bluetooth.beacon.AdvPacket;
import app.bluetooth.beacon.AdvPacketTest;
import app.bluetooth.beacon.ScannedDevice;
import app.bluetooth.beacon.TypedAdvPacket;
import app.bluetooth2.BluetoothDeviceBean;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeApiImplTest {

    /** A scan result from device whose record carries data under the manufacturer id. */
    public static ScanResult scanResult(BluetoothDevice device, int manufacturerId, byte[] data) {
        byte[] record = new byte[data.length + 4];
        // The length byte counts type, id and data, hence data.length + 3.
        record[0] = (byte) (data.length + 3);
        record[1] = (byte) 0xFF;
        // The 16-bit id goes low byte first; for example, 47138 is 0xB822 and is stored as 0x22,
        // 0xB8.
        record[2] = (byte) manufacturerId;
        record[3] = (byte) (manufacturerId >> 8);
        System.arraycopy(data, 0, record, 4, data.length);
        // RSSI -50 and timestamp 0 are fixed values the tests don't check.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    /** Grants the Bluetooth permissions and turns the adapter on. */
    public static void bluetoothOn(Application app) {
        // The runtime Bluetooth permissions that newer Android needs for connect, scan and
        // advertise.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void onlyBeaconsUnderTheManufacturerIdAreAccepted() {
        Application app = RuntimeEnvironment.getApplication();
        bluetoothOn(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeApiImpl api = new BluetoothLeApiImpl(app);
        List<BluetoothDeviceBean> ready = new ArrayList<>();
        api.setListener(new BluetoothConnector.ConnectionListener() {
            @Override
            public void onSupportBle(BluetoothDeviceBean device) {
                ready.add(device);
            }

            @Override
            public void onConnectionState(BluetoothDeviceBean device, int state) {
            }

            @Override
            public void onAuthKey(String authKey) {
            }
        });
        // Building the api with the adapter on registered an LE scan; the test takes that callback
        // from the shadow scanner and calls it directly.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice ble = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(ble).setName("Glasses LE");
        BluetoothDeviceBean classic = new BluetoothDeviceBean();
        // Lower-case text for the classic MAC, so isSupportBle has to match it against the
        // beacon's upper-case MAC regardless of case.
        classic.setClassicMac(AdvPacketTest.MAC_TEXT.toLowerCase());

        // Rejected because the id 47139 is one off the accepted 47138.
        callback.onScanResult(1, scanResult(ble, 47139, AdvPacketTest.extended("Glasses")));
        byte[] brand9 = AdvPacketTest.extended("Glasses");
        // The first payload byte is set to 9, and this result is rejected even under the accepted
        // id.
        brand9[0] = 9;
        callback.onScanResult(1, scanResult(ble, 47138, brand9));
        // Neither result reached onSupportBle, and isSupportBle still knows no device.
        assertTrue(ready.isEmpty());
        assertFalse(api.isSupportBle(classic));

        // The accepted case: the bean carries the classic MAC from the payload and the name from
        // the BLE device.
        callback.onScanResult(1, scanResult(ble, 47138, AdvPacketTest.extended("Glasses")));
        assertEquals(1, ready.size());
        assertEquals(AdvPacketTest.MAC_TEXT, ready.get(0).getClassicMac());
        assertEquals("Glasses LE", ready.get(0).getName());
        assertTrue(api.isSupportBle(classic));

        // release() stops the scan.
        api.release();
        // After release the shadow scanner holds no callback.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void twoScansOfOneDeviceAreOneSetEntry() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One parsed packet shared by both entries.
        TypedAdvPacket packet = (TypedAdvPacket) AdvPacket.parse(AdvPacketTest.extended("Glasses"));
        Set<ScannedDevice> seen = new HashSet<>();
        for (String ble : new String[] {"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"}) {
            // Two different BLE addresses with the same packet and empty manufacturer data.
            seen.add(new ScannedDevice(scanResult(adapter.getRemoteDevice(ble), 47138, new byte[0]), packet));
        }
        // One entry means ScannedDevice equality and hash do not depend on the BLE address.
        assertEquals(1, seen.size());
    }
}
