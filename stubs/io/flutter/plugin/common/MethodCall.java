// Stand-in for the Flutter embedding (no registry serves it): only what this project calls.
package io.flutter.plugin.common;

/** A method name with its arguments, as decoded from the Dart side. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
