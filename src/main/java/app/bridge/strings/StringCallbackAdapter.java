/*
 * Implements StringCallback, the String-typed base.Callback, adding no members.
 */
package app.bridge.strings;

public class StringCallbackAdapter implements StringCallback {

}
