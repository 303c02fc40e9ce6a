/*
 * Keeps a process-wide list of live activities. onCreate creates the static list and then
 * registers a lifecycle callback that adds each activity when it is created and removes it when it
 * is destroyed. Resume and pause are only logged. Before onCreate runs, the list is null.
 */
package com.belvonix.ai.audio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Static and public, so any class can read it. It holds strong references to activities until
     * onActivityDestroyed removes them.
     */
    public static List<Activity> activities;
    Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The contains check stops an activity from being listed twice if creation is reported
            // again for the same instance.
            if (activities.contains(activity)) return;
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("BaseApplication", "onActivityResumed: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("BaseApplication", "onActivityPaused: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The list must exist before the callbacks are registered, because the first created
        // activity is added to it.
        activities = new ArrayList<>();
        registerActivityLifecycleCallbacks(activityCallbacks);
    }


}
