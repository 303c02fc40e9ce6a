/*
 * Checks that WifiScanner reads the Wi-Fi enabled state from WifiManager each time it is asked. It
 * also checks that the scanner hands Wi-Fi info and state changes to its listeners. Finally, it
 * checks how the scanner decides, from ConnectivityManager's network list, whether a network type
 * is connected. The listener is put straight into the private listeners set by reflection, so no
 * registration method is involved. The second test shows that only the first connected network in
 * the list decides the answer, whatever the requested type.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void scannerReportsWifiStateAndHandsChangesToListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiScanner scanner = WifiScanner.getInstance(app);
        // The state is read live: after setWifiEnabled(false) the same instance reports false.
        assertTrue(scanner.isWifiEnabled());

        List<Object> heard = new ArrayList<>();
        // The field must hold a mutable Set of ScanListener, or the unchecked cast and add fail.
        Field field = WifiScanner.class.getDeclaredField("listeners");
        field.setAccessible(true);
        ((Set<WifiScanner.ScanListener>) field.get(scanner)).add(new WifiScanner.ScanListener() {
            @Override
            public void onWifiInfoChanged(WifiInfo info) {
                heard.add(info);
            }

            @Override
            public void onStateChanged(int state) {
                heard.add(state);
            }
        });
        WifiInfo info = wifi.getConnectionInfo();
        scanner.notifyWifiInfoChanged(info);
        // A null info is not passed on: heard holds only the real info and the state, in call
        // order.
        scanner.notifyWifiInfoChanged(null);
        // The raw WifiManager state constant reaches onStateChanged unchanged.
        scanner.notifyStateChanged(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(List.of(info, WifiManager.WIFI_STATE_DISABLED), heard);
        wifi.setWifiEnabled(false);
        assertFalse(scanner.isWifiEnabled());
    }

    @Test
    public void onlyTheFirstConnectedNetworkDecidesTheType() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile disconnected and Wi-Fi connected, Wi-Fi counts and mobile does not.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        assertTrue(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_WIFI));
        assertFalse(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_MOBILE));
        // Mobile comes first in the list, so once it connects Wi-Fi no longer counts.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
        assertFalse(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_WIFI));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        // With no network connected, no type counts.
        assertFalse(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_WIFI));
    }

    /**
     * Builds a NetworkInfo whose detailed and coarse states agree, with subtype 0 and marked
     * available.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
