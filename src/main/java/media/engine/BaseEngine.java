/*
 * Base for engines needing a Context: the constructor stores it for subclasses and logs this
 * object's hash code.
 */
package media.engine;

import android.content.Context;
import android.util.Log;

public class BaseEngine {
    protected Context context;

    protected BaseEngine(Context context) {
        this.context = context;
        Log.d("BaseEngine", "DevMng: " + hashCode());
    }

}
