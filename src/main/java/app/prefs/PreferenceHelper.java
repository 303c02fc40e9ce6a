/*
 * Opens the private SharedPreferences file named after the package plus "_preferences", the name
 * Android uses for default preferences.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences file.
 */
public class PreferenceHelper {

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
