// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.android;

/** Type-only name: an app component that holds an engine exclusively. */
public interface ExclusiveAppComponent<T> {
}
