/*
 * Runs the glasses through DevMng, JieliManager and MsgDispatcher on Robolectric's Bluetooth and
 * audio shadows, and checks the events that reach Dart on EventMessenger.CHANNEL. setUp clears the
 * singletons and prepares a bonded, named device and an A2DP proxy. start() inits DevMng and then
 * MsgDispatcher on a new FlutterEngine, and announces the glasses on A2DP.
 * glassesAdvertiseAndPlay() feeds a BLE scan result, adds the glasses as an audio output and waits
 * for the connection. Events are read back by code: 601 on adoption, 300 on output changes, 600 in
 * answer to the auth-key request. The last adopted MAC lives in the "ai_glass_sp" preferences
 * under LAST_CONNECTED_MAC.
 */
package com.belvonix.ai.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import com.belvonix.ai.flutter.channel.MsgDispatcher;
import com.jieli.bluetooth.impl.JL_BluetoothManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.bluetooth.BluetoothLeApiImplTest;
import app.bluetooth.ble.JieliManager;
import app.bluetooth.beacon.AdvPacketTest;
import app.bridge.EventMessenger;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;

/** The glasses through DevMng, the Jieli SDK stand-in and MsgDispatcher to the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class DevMngTest {
    private static final String MAC = AdvPacketTest.MAC_TEXT;
    /**
     * The request Dart sends for the auth key; askAuthKey sends it as a plain string on the event
     * channel.
     */
    private static final String AUTH_KEY = "{\"action\":\"bluetooth\",\"cmd\":\"auth_key\",\"data\":{}}";

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothDevice glasses;
    private DevMng devMng;
    private DartSide dart;

    /** The singletons start afresh in each test and are left so for the next. */
    private static void resetSingletons() {
        ReflectionHelpers.setStaticField(DevMng.class, "instance", null);
        ReflectionHelpers.setStaticField(MsgDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(JieliManager.class, "instance", null);
        // initState is static and separate from the instance, so clearing the instance alone would
        // leave the old init state.
        JieliManager.initState = 0;
    }

    @Before
    public void setUp() {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        BluetoothLeApiImplTest.bluetoothOn(app);
        adapter = BluetoothAdapter.getDefaultAdapter();
        glasses = adapter.getRemoteDevice(MAC);
        // A named, bonded device; aDeviceWithoutNameIsNotAdopted clears the name to show a name is
        // required.
        shadowOf(glasses).setName("SmartGlasses 01");
        shadowOf(glasses).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(glasses));
        // The A2DP proxy reports the glasses once they are connected.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /**
     * Devices the proxy reports as connected; empty until start() adds the glasses after init.
     */
    private final List<BluetoothDevice> a2dpDevices = new ArrayList<>();
    /**
     * getConnectedDevices returns a copy of a2dpDevices, equals compares by identity and every
     * other method returns null; field initializers run before setUp, so the proxy exists when
     * setUp installs it.
     */
    private final BluetoothProfile a2dp = (BluetoothProfile) Proxy.newProxyInstance(
            BluetoothProfile.class.getClassLoader(), new Class<?>[]{BluetoothProfile.class},
            (p, m, args) -> m.getName().equals("getConnectedDevices") ? new ArrayList<>(a2dpDevices)
                    : m.getName().equals("equals") ? p == args[0] : null);

    @After
    public void tearDown() {
        // devMng is set only in start(), so every test must call start before this runs.
        devMng.release();
        JL_BluetoothManager.removeGlasses(MAC);
        resetSingletons();
    }

    /**
     * As FlutterExtActivity starts them. Robolectric answers the A2DP proxy inside init, before
     * the glasses connect; the proxy then answers again, as a phone's does later.
     */
    private void start() {
        devMng = DevMng.getInstance(app);
        devMng.init();
        FlutterEngine engine = new FlutterEngine(app);
        MsgDispatcher.getInstance(app).init(engine);
        dart = DartSide.of(engine);
        a2dpDevices.add(glasses);
        // The listeners registered for A2DP are read from the shadow adapter's private map and
        // called directly, so the second answer comes from here.
        Map<Integer, List<BluetoothProfile.ServiceListener>> listeners =
                ReflectionHelpers.getField(shadowOf(adapter), "bluetoothProfileServiceListeners");
        for (BluetoothProfile.ServiceListener listener : listeners.get(BluetoothProfile.A2DP)) {
            listener.onServiceConnected(BluetoothProfile.A2DP, a2dp);
        }
    }

    /** The glasses advertise, then become the phone's Bluetooth audio output. */
    private void glassesAdvertiseAndPlay() {
        BluetoothDevice ble = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(ble).setName("SmartGlasses LE");
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Every registered LE scan callback gets one result from a separate BLE address,
            // carrying the extended packet whose license is "SmartGlasses".
            callback.onScanResult(1, BluetoothLeApiImplTest.scanResult(ble, 47138, AdvPacketTest.extended("SmartGlasses")));
        }
        audio().addOutputDevice(glassesOutput(), true);
        // Returns only when the Jieli manager reports the classic device connected and DevMng has
        // picked a target.
        await(() -> JL_BluetoothManager.getInstance(app).isConnectedBtDevice(glasses)
                && devMng.targetDevice != null);
    }

    /** The glasses' A2DP output, as the phone lists it. */
    private static AudioDeviceInfo glassesOutput() {
        AudioDeviceInfo output = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        // The output's address and name are set on its port so they match the bonded glasses.
        Object port = ReflectionHelpers.getField(output, "mPort");
        ReflectionHelpers.setField(port, "mAddress", MAC);
        ReflectionHelpers.setField(port, "mName", "SmartGlasses 01");
        return output;
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * The main looper is idled between checks so posted work moves on; the deadline is checked
     * before each round and fails with "timed out" after 10 s.
     */
    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The bluetooth events sent to Dart with this code, oldest first. */
    private List<JSONObject> events(int code) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String text : dart.messages(EventMessenger.CHANNEL)) {
            JSONObject object = new JSONObject(text);
            // optInt gives 0 when the code is missing, so such messages match only a request for
            // code 0.
            if ("bluetooth".equals(object.optString("event")) && object.optInt("code") == code) {
                found.add(object);
            }
        }
        return found;
    }

    /** Dart asks for the auth key; returns the 600 event that answers it. */
    private JSONObject askAuthKey() throws Exception {
        // Counting first lets the wait tell the new answer from earlier ones; the newest 600 event
        // is returned.
        int before = events(600).size();
        dart.sendString(EventMessenger.CHANNEL, AUTH_KEY);
        await(() -> {
            try {
                return events(600).size() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<JSONObject> all = events(600);
        return all.get(all.size() - 1);
    }

    @Test
    public void glassesAreAdoptedAndTheirAuthKeyReachesDart() throws Exception {
        JL_BluetoothManager.Glasses state = JL_BluetoothManager.putGlasses(MAC, "SmartGlasses 01", "KEY-7f3a");
        start();
        // Adoption happens at start, before any advertising: the first 601 event carries the MAC,
        // and the MAC is stored.
        assertEquals(MAC, events(601).get(0).getString("mac"));
        assertEquals(MAC, app.getSharedPreferences("ai_glass_sp", 0).getString("LAST_CONNECTED_MAC", null));

        glassesAdvertiseAndPlay();
        // Adding the output sends a 300 event with the bonded device's MAC and name.
        JSONObject added = events(300).get(0);
        assertEquals(MAC, added.getString("mac"));
        assertEquals("SmartGlasses 01", added.getString("name"));

        assertEquals("KEY-7f3a", askAuthKey().getString("autho_code"));
        // The key is fetched again on each request: changing it on the glasses changes the next
        // answer.
        state.setAuthKey("KEY-19c4");
        assertEquals("KEY-19c4", askAuthKey().getString("autho_code"));
    }

    @Test
    public void onAndroid11TheGlassesNeedNoRuntimePermission() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to API 30 with the Bluetooth permissions of API 31 denied; adoption
        // and the auth key must still work, and the finally block restores the real level for
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        try {
            JL_BluetoothManager.putGlasses(MAC, "SmartGlasses 01", "KEY-7f3a");
            start();
            assertEquals(MAC, app.getSharedPreferences("ai_glass_sp", 0).getString("LAST_CONNECTED_MAC", null));
            glassesAdvertiseAndPlay();
            assertEquals("KEY-7f3a", askAuthKey().getString("autho_code"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aDeviceWithoutNameIsNotAdopted() {
        shadowOf(glasses).setName(null);
        start();
        // Without a name nothing is adopted, so no MAC is stored.
        assertNull(app.getSharedPreferences("ai_glass_sp", 0).getString("LAST_CONNECTED_MAC", null));
    }

    @Test
    public void theOutputIsWatchedOnceAcrossInitsAndNoMoreAfterRelease() throws Exception {
        start();
        // The second init must not add a second output watcher, so one add and one remove give
        // exactly two 300 events: connected, then disconnected.
        devMng.init();
        AudioDeviceInfo output = glassesOutput();
        audio().addOutputDevice(output, true);
        audio().removeOutputDevice(output, true);
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> outputs = events(300);
        assertEquals(2, outputs.size());
        assertTrue(outputs.get(0).getBoolean("isconnected"));
        assertFalse(outputs.get(1).getBoolean("isconnected"));

        // After release, adding the output sends no event; init runs again so tearDown's release
        // has a started manager.
        devMng.release();
        audio().addOutputDevice(output, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events(300).size());
        devMng.init();
    }

    @Test
    public void glassesWithoutAuthKeyAnswerWithNone() throws Exception {
        app.getSharedPreferences("ai_glass_sp", 0).edit().putString("LAST_CONNECTED_MAC", "AA:AA:AA:AA:AA:AA").commit();
        JL_BluetoothManager.putGlasses(MAC, "SmartGlasses 01", null);
        start();
        // With another MAC already stored, start leaves it unchanged.
        assertEquals("AA:AA:AA:AA:AA:AA", app.getSharedPreferences("ai_glass_sp", 0).getString("LAST_CONNECTED_MAC", null));

        glassesAdvertiseAndPlay();
        JSONObject event = askAuthKey();
        assertNotNull(event);
        // Glasses without a key still answer with a 600 event, with the autho_code field left out.
        assertFalse(event.has("autho_code"));
    }
}
