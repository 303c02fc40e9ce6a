package app.bridge.sinks;

/**
 * Implements h.a_2 without a type argument and adds no members.
 */
public class PlaceholderSink implements h.a_2 {

}
