package com.belvonix.ai.audio;

import android.content.Context;
import android.util.Log;

import app.init.AppInitializer;

public class AIApplication extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        Log.d("AIApplication", "attachBaseContext: ");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Log.d("AIApplication", "onCreate: ");
        super.onCreate();
        // This runs after super.onCreate, so BaseApplication's activity tracking is already set
        // up. The signature check is scheduled before logging is set up.
        AppInitializer.getInstance(this).scheduleSignatureCheck();
        AppInitializer.getInstance(this).initLogging();
    }

    public void startMonitor() {
        Log.d("AIApplication", "startMonitor: ");
        // SDK setup runs only when this is called, not at launch.
        AppInitializer.getInstance(this).initSdks();
    }
}
