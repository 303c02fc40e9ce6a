/*
 * Reads and writes string values in a private SharedPreferences file chosen by name on each call.
 * A missing key reads as an empty string.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named SharedPreferences file.
 */
public class PreferenceUtil {

    private static SharedPreferences get(String spName, Context context) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never written.
     */
    public static String getString(String spName, Context context, String key) {
        return get(spName, context).getString(key, "");
    }

    /**
     * apply writes to disk in the background, but the new value is visible to getString at once.
     */
    public static void putString(String spName, Context context, String key, String value) {
        get(spName, context).edit().putString(key, value).apply();
    }
}
