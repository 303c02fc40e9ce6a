/*
 * Four callbacks for attaching, detaching and reattaching to an activity across configuration
 * changes.
 */
package flutter.activity;

import androidx.annotation.NonNull;

public interface ActivityAware {

  void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

  void onDetachedFromActivityForConfigChanges();

  void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

  void onDetachedFromActivity();
}
