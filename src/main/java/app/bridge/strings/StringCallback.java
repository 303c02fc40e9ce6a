package app.bridge.strings;

/**
 * Specialises base.Callback to String values and declares nothing further.
 */
public interface StringCallback extends base.Callback<String> {

}
