/*
 * Callback whose result is a String array, adding no members of its own.
 */
package app.callback;

import base.Callback;

public interface StringArrayCallback extends Callback<String[]> {
}
