/*
 * Wraps android.util.Log so that all output can be switched off with setEnabled. d, debug and
 * debugFormat also need the public debug flag, while info, logFormat, e and error need only
 * enabled.
 */
package util;

import android.util.Log;

/**
 * Logcat output behind one switch. debug also gates the debug-level methods.
 */
public class LogUtil {

    public static boolean debug = true;
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled && debug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * String.format runs before the check in d, so the formatting cost is paid even when nothing
     * is logged.
     */
    public static void debugFormat(String tag, String format, Object... args) {
        d(tag, String.format(format, args));
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logFormat(String tag, String format, Object... args) {
        info(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
