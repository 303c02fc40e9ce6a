// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;

/**
 * An activity showing Flutter. onCreate takes the engine cached under the intent's
 * "cached_engine_id" extra, or creates its own. onStart, when Dart does not run yet, hands
 * getInitialRoute() to Dart on flutter/navigation and runs the default entrypoint.
 */
public class FlutterActivity extends Activity {
    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedEngineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the "
                        + "FlutterEngineCache: '" + cachedEngineId + "'");
            }
        } else {
            flutterEngine = new FlutterEngine(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        if (dartExecutor.isExecutingDart()) {
            return;
        }
        new MethodChannel(dartExecutor, "flutter/navigation", JSONMethodCodec.INSTANCE)
                .invokeMethod("setInitialRoute", getInitialRoute());
        dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    /**
     * Always "/" in this stub, unlike Flutter's FlutterActivity, which first reads the intent's
     * "route" extra and then the manifest's initial-route metadata.
     */
    public String getInitialRoute() {
        return "/";
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
