/*
 * Single-method callback that receives a key string and a value string.
 */
package callbacks;

@FunctionalInterface
interface StringPairCallback {
    void onResult(String key, String value);
}
