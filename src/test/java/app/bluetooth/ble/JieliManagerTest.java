/*
 * Checks that JieliManager, once init has run and devices are connected, does three things:
 * reports a connection status per device, answers the glasses' advertise-operation requests, and
 * relays each device's info to its listener. It also checks that release followed by init gives a
 * working manager again. Glasses are registered by MAC with JL_BluetoothManager.putGlasses. Only
 * that MAC connects with status 1; any other address is reported with status 2. JieliManager is a
 * singleton with a static initState, so the test start and tearDown both null the instance and
 * zero the state.
 */
package app.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.impl.JL_BluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JieliManagerTest {
    private static final String MAC = "12:34:56:78:9A:BC";
    private final List<String> got = new ArrayList<>();
    private JieliManager manager;

    @After
    public void tearDown() {
        // Release comes first, then the registered glasses are dropped, then the singleton is
        // cleared, so the next getInstance builds a fresh manager.
        manager.release();
        JL_BluetoothManager.removeGlasses(MAC);
        ReflectionHelpers.setStaticField(JieliManager.class, "instance", null);
        JieliManager.initState = 0;
    }

    @Test
    public void repliesToDeviceRequestsAndFailsForOtherDevices() {
        // Reset here too, in case another test class left a manager or init state behind.
        ReflectionHelpers.setStaticField(JieliManager.class, "instance", null);
        JieliManager.initState = 0;
        JL_BluetoothManager.Glasses glasses = JL_BluetoothManager.putGlasses(MAC, "SmartGlasses", "K1");
        manager = JieliManager.getInstance(RuntimeEnvironment.getApplication());
        manager.init();
        manager.setListener(new JieliManager.DeviceInfoListener() {
            @Override
            public void onDeviceInfo(DeviceInfo info) {
                got.add("info " + (info == null ? null : info.getAuthKey()));
            }

            @Override
            public void onConnection(BluetoothDevice device, int status) {
                got.add(device.getAddress() + " " + status);
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        BluetoothDevice other = adapter.getRemoteDevice("AA:AA:AA:AA:AA:AA");
        // Both connects post their callbacks to the main looper; the listener hears nothing until
        // idle runs the queued work.
        manager.connect(device);
        manager.connect(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnected(device));

        // Requests of types 2 and 0 get an OK reply without parameter; type 1 gets none.
        glasses.requestAdvOp(2, 5);
        glasses.requestAdvOp(1, 6);
        glasses.requestAdvOp(0, 7);
        // The registered device answers with its auth key K1, while the unregistered address
        // yields a null DeviceInfo, recorded as "info null".
        manager.queryDeviceInfo(device);
        manager.queryDeviceInfo(other);
        shadowOf(Looper.getMainLooper()).idle();
        List<CommandBase> replies = glasses.getReplies();
        // Each reply echoes the RequestAdvOpCmd ID with status 0; the parameters 5 and 7 sent with
        // the requests do not come back.
        assertEquals(2, replies.size());
        for (CommandBase reply : replies) {
            assertEquals(RequestAdvOpCmd.ID, reply.getId());
            assertEquals(0, reply.getStatus());
            assertNull(((RequestAdvOpCmd) reply).getParam());
        }
        // Connection events for both devices arrive before either info event, in the order the
        // calls were made.
        assertEquals(List.of(MAC + " 1", "AA:AA:AA:AA:AA:AA 2", "info K1", "info null"), got);

        // After release, init sets the manager up again.
        manager.release();
        got.clear();
        manager.init();
        manager.connect(device);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(MAC + " 1"), got);
    }
}
