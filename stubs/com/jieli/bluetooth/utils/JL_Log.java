// Stand-in for the Jieli RCSP SDK's logger: android.util.Log under a configurable tag prefix.
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.util.Log;

public class JL_Log {
    private static String tagPrefix = "jl";
    private static boolean enabled = true;

    public static void setTagPrefix(String prefix) {
        tagPrefix = prefix;
    }

    /** isDebug turns logging on or off; saveToFile is taken but nothing is written to a file. */
    public static void configureLog(Context context, boolean isDebug, boolean saveToFile) {
        enabled = isDebug;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tagPrefix + "-" + tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tagPrefix + "-" + tag, msg);
    }
}
