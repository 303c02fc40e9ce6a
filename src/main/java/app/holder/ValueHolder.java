/*
 * Holds one string given at construction; the package-private field can still be reassigned within
 * app.holder.
 */
package app.holder;

public class ValueHolder {
    String value;
    public ValueHolder(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
