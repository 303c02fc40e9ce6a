// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.plugin.platform;

/** Type-only name: the registry of platform view factories. */
public interface PlatformViewRegistry {
}
