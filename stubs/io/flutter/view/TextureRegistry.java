// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.view;

/** Type-only name: the registry of textures. */
public interface TextureRegistry {
}
