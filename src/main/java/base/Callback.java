package base;

/**
 * Marker for callback types; it declares no methods.
 */
public interface Callback<T> {
}
