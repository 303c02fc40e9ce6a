// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.engine;

/** Type-only name: a group of engines sharing resources. */
public class FlutterEngineGroup {
}
