/*
 * Forwards this activity's creation, resume, destruction and permission-result callbacks to a
 * static PermissionHandler, which does the real work. Each forward is skipped while the handler is
 * null.
 */
package com.jieli.component.permission;

import permission.PermissionHandler;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class PermissionActivity extends Activity {
    private static PermissionHandler permissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissionHandler != null) {
            // Only onCreate passes the activity itself. The later forwards carry no activity
            // reference.
            permissionHandler.onCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionHandler != null) {
            permissionHandler.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first, and then the handler receives the same request code and arrays
        // unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHandler != null) {
            permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionHandler != null) {
            permissionHandler.onResume();
        }
    }
}
