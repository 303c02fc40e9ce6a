/*
 * Tests four listener managers from the Bluetooth library. Each must deliver an event to every
 * registered listener in registration order, and to none once they are removed.
 * BTRcspEventCallbackManager is also checked for ignoring a second add of the same callback. It is
 * also checked for delivering an event raised on another thread only once the main looper runs.
 * For interfaces with many methods, recorder builds a dynamic proxy that logs "tag:method" into
 * got, and expect compares and clears that log after each step.
 */
package com.jieli.bluetooth.tool.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallbackManager;
import com.jieli.bluetooth.interfaces.rcsp.callback.ITwsEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackManagersTest {
    /**
     * The shared event log, filled by the listeners in call order and emptied by expect after each
     * check.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * A fixed address, so every event carries the same remote device.
     */
    private final BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");

    /** A listener of any of the interfaces that logs "tag:method". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, String tag) {
        // The proxy answers equals, hashCode and toString itself by identity, so a manager can
        // store, compare and remove it; every other method is logged and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "equals": return p == args[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return tag;
                default: got.add(tag + ":" + m.getName()); return null;
            }
        });
    }

    private void expect(String... events) {
        // The log must match exactly, order included, before it is cleared for the next step.
        assertEquals(Arrays.asList(events), got);
        got.clear();
    }

    @Test
    public void eachManagerReachesEveryListenerAndNoneAfterRemoval() throws Exception {
        BTRcspEventCallbackManager rcsp = new BTRcspEventCallbackManager();
        BTRcspEventCallback a = new BTRcspEventCallback() {
            @Override
            public void onConnection(BluetoothDevice d, int status) {
                got.add("a:" + status);
            }
        };
        BTRcspEventCallback b = new BTRcspEventCallback() {
            @Override
            public void onConnection(BluetoothDevice d, int status) {
                got.add("b:" + status);
            }
        };
        rcsp.addBTRcspEventCallback(a);
        rcsp.addBTRcspEventCallback(b);
        // Adding a a second time must not bring a second delivery.
        rcsp.addBTRcspEventCallback(a);
        rcsp.onConnection(device, 1);
        expect("a:1", "b:1");
        // From another thread the event waits for the main looper.
        Thread t = new Thread(() -> rcsp.onConnection(device, 2));
        t.start();
        t.join();
        // Nothing arrives while the other thread runs; idling the main looper runs the posted
        // calls in order.
        expect();
        shadowOf(Looper.getMainLooper()).idle();
        expect("a:2", "b:2");
        // Once both are removed, the event with status 3 reaches no one.
        rcsp.removeBTRcspEventCallback(a);
        rcsp.removeBTRcspEventCallback(b);
        rcsp.onConnection(device, 3);
        expect();

        RcspEventListenerManager rcspListeners = new RcspEventListenerManager();
        OnRcspEventListener c = new OnRcspEventListener() {
            @Override
            public void onBatteryChange(BluetoothDevice d, BatteryInfo info) {
                got.add("c:" + info.getBattery());
            }
        };
        OnRcspEventListener d = new OnRcspEventListener() {
            @Override
            public void onBatteryChange(BluetoothDevice dev, BatteryInfo info) {
                got.add("d:" + info.getBattery());
            }
        };
        rcspListeners.registerRcspEventListener(c);
        rcspListeners.registerRcspEventListener(d);
        // A battery level of 80 reaches both listeners in registration order.
        rcspListeners.onBatteryChange(device, new BatteryInfo(80));
        expect("c:80", "d:80");
        rcspListeners.unregisterRcspEventListener(c);
        rcspListeners.unregisterRcspEventListener(d);
        rcspListeners.onBatteryChange(device, new BatteryInfo(70));
        expect();

        TwsEventListenerHelper tws = new TwsEventListenerHelper();
        ITwsEventListener e = recorder(ITwsEventListener.class, "e");
        ITwsEventListener f = recorder(ITwsEventListener.class, "f");
        tws.addCallback(e);
        tws.addCallback(f);
        // The proxies log the method name, so both are seen receiving onDeviceRequestOp; after
        // removal a different event, onTwsStatusChange, reaches neither.
        tws.onDeviceRequestOp(device, 1);
        expect("e:onDeviceRequestOp", "f:onDeviceRequestOp");
        tws.removeCallback(e);
        tws.removeCallback(f);
        tws.onTwsStatusChange(device, true);
        expect();

        // The manager is given a main-looper handler, and calls made here on the main thread are
        // seen at once without idling.
        BluetoothCallbackManager bt = new BluetoothCallbackManager(new Handler(Looper.getMainLooper()));
        IBluetoothCallback g = recorder(IBluetoothCallback.class, "g");
        IBluetoothCallback h = recorder(IBluetoothCallback.class, "h");
        bt.addCallback(g);
        bt.addCallback(h);
        bt.onConnection(device, 1);
        // A null command still reaches both callbacks, after both onConnection calls.
        bt.onDeviceCommand(device, null);
        expect("g:onConnection", "h:onConnection", "g:onDeviceCommand", "h:onDeviceCommand");
        bt.removeCallback(g);
        bt.removeCallback(h);
        bt.onConnection(device, 0);
        expect();
    }
}
