// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.engine;

/** Type-only name: the engine's native interface. */
public class FlutterJNI {
}
