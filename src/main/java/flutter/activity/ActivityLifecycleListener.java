/*
 * Declares the callbacks a host forwards from an Activity: attaching with the component and its
 * Lifecycle, detach and reattach, state save and restore, activity results, new intents,
 * permission results and user-leave hints. onActivityResult and onRequestPermissionsResult return
 * a boolean, and the rest return nothing.
 */
package flutter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

public interface ActivityLifecycleListener {

    void attachLifecycle(
            @NonNull io.flutter.embedding.android.ExclusiveAppComponent<Activity> flutterActivity,
            @NonNull Lifecycle lifecycle
    );

    void onDetachedFromActivity();

    void onReattachedToActivity();

    void onSaveState(
            @NonNull Bundle bundle
    );

    void onRestoreState(
            @Nullable Bundle bundle
    );

    boolean onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent intent
    );

    void onNewIntent(
            @NonNull Intent intent
    );

    boolean onRequestPermissionsResult(
            int code,
            @NonNull String[] permissions,
            @NonNull int[] results
    );

    void onUserLeaveHint();
}
