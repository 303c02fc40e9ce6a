package flutter.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.m_2;

/**
 * Each add method has a matching remove method that takes the same listener type.
 */
public interface ActivityPluginBinding {

    void addActivityResultListener(
            @NonNull m_2.c_2 listener
    );

    void removeActivityResultListener(
            @NonNull m_2.c_2 listener
    );

    /**
     * BundleListener is declared here, but the save-state methods take m_2.a_2 instead.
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
            @NonNull m_2.a_2 listener
    );

    void removeOnSaveStateListener(
            @NonNull m_2.a_2 listener
    );
}
