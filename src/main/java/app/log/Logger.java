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
     * Log.INFO is 4, so all three checks below (>= 3, >= 4, >= 2) pass and only enabled decides
     * output.
     */
    private static int level = android.util.Log.INFO;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void warn(String tag, String msg) {
        if (enabled && level >= 3) {
            sink.warn(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && level >= 4) {
            sink.error(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled && level >= 2) {
            sink.info(tag, msg);
        }
    }
}
