/*
 * Declares what a plugin attached to an activity can use: the current Activity, activity-result
 * listeners and BundleListener callbacks for saving and restoring state. Each add method has a
 * matching remove method that takes the same listener type.
 */
package flutter.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {

    void addActivityResultListener(
            @NonNull PluginRegistry.ActivityResultListener listener
    );

    void removeActivityResultListener(
            @NonNull PluginRegistry.ActivityResultListener listener
    );

    /**
     * BundleListener is declared here and taken by the save-state methods.
     */
    interface BundleListener {

        void onSaveState(
                @NonNull Bundle bundle
        );

        void onRestoreState(
                @Nullable Bundle bundle
        );
    }

    @NonNull
    Activity getActivity();

    void addOnSaveStateListener(
            @NonNull BundleListener listener
    );

    void removeOnSaveStateListener(
            @NonNull BundleListener listener
    );
}
