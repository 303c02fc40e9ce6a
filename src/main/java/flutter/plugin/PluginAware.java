/*
 * Single callback receiving the FlutterPlugin the implementer is attached to.
 */
package flutter.plugin;

import androidx.annotation.NonNull;

public interface PluginAware {

    void onAttachedToPlugin(
            @NonNull FlutterPlugin flutterPlugin
    );
}
