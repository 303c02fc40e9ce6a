// Stand-in for the Jieli RCSP SDK's CbBasicHelper: holds listeners and fans each event out to all of
// them on its Handler's thread.
package com.jieli.bluetooth.tool.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CbBasicHelper<T> {

    /** One event, applied to each listener in turn. */
    public interface CbEvent<T> {
        void onEvent(T callback);
    }

    private final List<T> callbacks = new ArrayList<>();
    private final Handler handler;

    public CbBasicHelper() {
        this(new Handler(Looper.getMainLooper()));
    }

    public CbBasicHelper(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** A listener is held once; null is refused. */
    public boolean addCallback(T callback) {
        if (callback == null) return false;
        synchronized (callbacks) {
            if (callbacks.contains(callback)) return true;
            return callbacks.add(callback);
        }
    }

    public boolean removeCallback(T callback) {
        if (callback == null) return false;
        synchronized (callbacks) {
            return callbacks.remove(callback);
        }
    }

    public void release() {
        synchronized (callbacks) {
            callbacks.clear();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs at once when called on the handler's thread, else posted to it. The listeners are the
     * ones registered when the event runs.
     */
    protected void postCbEvent(CbEvent<T> event) {
        if (event == null) return;
        Runnable runnable = () -> {
            List<T> list;
            synchronized (callbacks) {
                list = new ArrayList<>(callbacks);
            }
            for (T callback : list) {
                event.onEvent(callback);
            }
        };
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
