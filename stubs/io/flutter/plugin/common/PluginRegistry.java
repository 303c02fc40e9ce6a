// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.plugin.common;

/** Type-only names of the plugin registry. */
public interface PluginRegistry {

    /** Type-only name: a listener for activity results. */
    interface ActivityResultListener {
    }
}
