/*
 * Starts a Flutter engine when the application process starts, runs the default Dart entrypoint on
 * it and stores it in FlutterEngineCache under the key "MY_CACHED_ENGINE_ID".
 */
package com.belvonix.ai.flutter;

import android.util.Log;

import com.belvonix.ai.audio.AIApplication;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class STalkApplication extends AIApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FlutterEngine flutterEngine = new FlutterEngine(this);
        // 开始执行 Dart 入口函数，初始化 Dart 运行环境
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        // 缓存 Engine 以备后用
        FlutterEngineCache.getInstance().put("MY_CACHED_ENGINE_ID", flutterEngine);
        // Logging the hash code lets this engine be matched against the one FlutterExtActivity
        // logs in its onCreate.
        Log.d("STalkApplication", "onCreate: flutterEngine = " + flutterEngine.hashCode());
    }
}
