package app.bridge.strings;

/**
 * Specialises h.a_2 to String values and declares nothing further.
 */
public interface StringCallback extends h.a_2<String> {

}
