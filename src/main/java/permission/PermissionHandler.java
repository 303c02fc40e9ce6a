/*
 * Lets an activity forward its creation, resume, permission results and destruction to one
 * handler. Only onCreate receives the Activity, so a handler that needs it must keep it from
 * there.
 */
package permission;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Receives PermissionActivity's lifecycle and permission results.
 */
public interface PermissionHandler {

    void onCreate(Activity activity);

    void onResume();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onDestroy();
}
