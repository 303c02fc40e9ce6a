package app.bridge.sinks;

/**
 * Implements base.Callback without a type argument and adds no members.
 */
public class PlaceholderSink implements base.Callback {

}
