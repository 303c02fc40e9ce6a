// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/** One Flutter runtime: its Dart executor, which is also its messenger. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /** The context would load the app's Dart bundle; the Dart side here is played by DartSide. */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
