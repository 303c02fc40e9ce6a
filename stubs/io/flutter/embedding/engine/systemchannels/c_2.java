// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.embedding.engine.systemchannels;

/** Nothing in the project tells what this system channel is; it is kept as an empty type. */
public class c_2 {
}
