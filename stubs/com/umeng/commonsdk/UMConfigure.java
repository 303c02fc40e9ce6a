// Stand-in for the Umeng analytics SDK's UMConfigure: the served AAR's classes fail the JVM's
// bytecode verifier, so they cannot load under Robolectric. It sends nothing anywhere; it keeps
// the settings the app makes so that a run can see them.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static String appKey;
    public static String channel;
    public static boolean logEnabled;
    public static boolean encryptEnabled;
    public static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /**
     * The context, deviceType and pushSecret are ignored in this stub, unlike Umeng's init, which
     * uses them.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        preInit(context, appKey, channel);
        initialized = true;
    }
}
