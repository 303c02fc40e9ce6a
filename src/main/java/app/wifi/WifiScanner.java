/*
 * Keeps one process-wide WifiManager wrapper that starts a Wi-Fi scan when it is first created and
 * passes Wi-Fi info and state changes on to registered ScanListener objects. A static helper
 * separately reports whether the first connected network is of a given type.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashSet;
import java.util.Set;

public class WifiScanner {
    private Set<ScanListener> listeners;
    private WifiManager wifiManager;

    private static WifiScanner instance = null;

    /**
     * A null context leaves wifiManager and listeners null. The other instance methods check for
     * null, so they then do nothing or return false.
     */
    private WifiScanner(Context context) {
        if (context == null) {
            return;
        }
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        listeners = new HashSet<>();
        startScan();
    }

    public static WifiScanner getInstance(Context context) {
        synchronized (WifiScanner.class) {
            if (instance == null) {
                // Only the first caller's application context is used; later arguments are
                // ignored. The context must not be null, because getApplicationContext is called
                // on it here.
                instance = new WifiScanner(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 第一个已连接的网络是否为指定类型
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkTypeConnected(Context context, int type) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            // Returns on the first CONNECTED entry. For example, if a mobile entry comes before a
            // connected Wi-Fi entry, asking for TYPE_WIFI gives false.
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getDetailedState () == NetworkInfo.DetailedState.CONNECTED) {
                    return networkInfo.getType () == type;
                }
            }
        }
        return false;
    }

    /**
     * wifi 当前是否可用
     */
    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 通知 wifi 发生了变化
     */
    public void notifyWifiInfoChanged(WifiInfo info) {
        // A null info is dropped without notifying anyone.
        if (listeners != null && info != null) {
            for (ScanListener listener : listeners) {
                listener.onWifiInfoChanged(info);
            }
        }
    }

    /**
     * 通知 wifi 状态发生了变化
     */
    public void notifyStateChanged(int state) {
        if (listeners != null) {
            for (ScanListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void startScan() {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public interface ScanListener {
        void onWifiInfoChanged(WifiInfo info);
        void onStateChanged(int state);
    }
}
