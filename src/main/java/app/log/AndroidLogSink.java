/*
 * Maps each LogSink method to its android.util.Log call: warn to Log.w, error to Log.e and info to
 * Log.i.
 */
package app.log;

import android.util.Log;

class AndroidLogSink implements Logger.LogSink {
    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }
}
