// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/** Process-wide engines by id, for activities started with a cached engine id. */
public class FlutterEngineCache {
    private static FlutterEngineCache instance;
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static synchronized FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    /** A null engine removes the id. */
    public synchronized void put(String engineId, FlutterEngine engine) {
        if (engine == null) {
            engines.remove(engineId);
        } else {
            engines.put(engineId, engine);
        }
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }
}
