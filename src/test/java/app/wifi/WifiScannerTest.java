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
import org.robolectric.shadows.ShadowNetwork;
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
        assertTrue(scanner.isWifiEnabled());

        List<Object> heard = new ArrayList<>();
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
        scanner.notifyWifiInfoChanged(null);
        scanner.notifyStateChanged(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(List.of(info, WifiManager.WIFI_STATE_DISABLED), heard);
        wifi.setWifiEnabled(false);
        assertFalse(scanner.isWifiEnabled());
    }

    @Test
    public void onlyTheFirstConnectedNetworkDecidesTheType() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), mobile);
        assertFalse(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_WIFI));
        assertTrue(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_MOBILE));
        shadowOf(cm).clearAllNetworks();
        assertFalse(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_MOBILE));
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(8), wifi);
        assertTrue(WifiScanner.isNetworkTypeConnected(app, ConnectivityManager.TYPE_WIFI));
    }
}
