/*
 * Gates log output behind one runtime flag and one fixed level, then writes through a sink backed
 * by Android's log. enabled starts from BuildFlags.DEBUG, and setEnabled changes it for all later
 * calls.
 */
package app.log;

public class Logger {
    interface LogSink {
        void warn(String tag, String message);

        void error(String tag, String message);

        void info(String tag, String message);
    }

    private static LogSink sink = new AndroidLogSink();

    private static boolean enabled = BuildFlags.DEBUG;
    /**
     * Log.INFO passes all three checks below, so only enabled decides output.
     */
    private static int level = android.util.Log.INFO;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void warn(String tag, String msg) {
        // The thresholds differ by method: warn needs level at least Log.DEBUG (3), error needs
        // Log.INFO (4) and info needs Log.VERBOSE (2).
        if (enabled && level >= android.util.Log.DEBUG) {
            sink.warn(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && level >= android.util.Log.INFO) {
            sink.error(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled && level >= android.util.Log.VERBOSE) {
            sink.info(tag, msg);
        }
    }
}
