/*
 * One background worker thread shared across the process. The eagerly built singleton starts
 * itself and creates its Handler on the first post, postDelayed or removeCallbacks. After that,
 * every task runs in order on that thread.
 */
package com.jieli.audio.media_player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 创建工作线程和任务Handler
 */
public class TaskHandlerThread extends HandlerThread {
    static TaskHandlerThread INSTANCE = new TaskHandlerThread();
    private Handler handler;

    private TaskHandlerThread() {
        super("TaskHandleThread");
    }

    private void ensureStarted() {
        if (handler == null) {
            start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // bound to the worker thread.
            handler = new Handler(getLooper());
        }
    }

    static TaskHandlerThread getInstance() {
        return INSTANCE;
    }

    void post(Runnable runnable) {
        ensureStarted();
        handler.post(runnable);
    }

    void postDelayed(Runnable runnable, int delayMillis) {
        ensureStarted();
        handler.postDelayed(runnable, delayMillis);
    }

    void removeCallbacks(Runnable runnable) {
        ensureStarted();
        handler.removeCallbacks(runnable);
    }
}
