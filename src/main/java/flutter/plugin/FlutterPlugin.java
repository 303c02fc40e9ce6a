/*
 * Declares a plugin contract shaped like the Flutter embedding API, in which onAttachedToEngine
 * and onDetachedFromEngine each receive a FlutterPluginBinding. The binding is built once with the
 * context, engine, messenger, registries, a NameProvider and an optional engine group. Plugins
 * read what they need through its getters.
 */
package flutter.plugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

    void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

    /**
     * Maps a given name to another string; the binding hands it out through getNameProvider.
     */
    interface NameProvider {
        String provideName(@NonNull String name);
    }

    class FlutterPluginBinding {
        /**
         * Final fields set only in the constructor, so one binding always reports the same
         * objects.
         */
        private final Context context;
        private final io.flutter.embedding.engine.FlutterEngine flutterEngine;
        private final BinaryMessenger binaryMessenger;
        private final TextureRegistry textureRegistry;
        private final PlatformViewRegistry platformViewRegistry;
        private final NameProvider pathResolver;
        private final io.flutter.embedding.engine.FlutterEngineGroup engineRegistry;

        /**
         * Stores each reference as given without checks; only engineRegistry is marked nullable.
         */
        public FlutterPluginBinding(
                @NonNull Context context,
                @NonNull io.flutter.embedding.engine.FlutterEngine flutterEngine,
                @NonNull BinaryMessenger binaryMessenger,
                @NonNull TextureRegistry textureRegistry,
                @NonNull PlatformViewRegistry platformViewRegistry,
                @NonNull NameProvider pathResolver,
                @Nullable io.flutter.embedding.engine.FlutterEngineGroup engineRegistry) {
            this.context = context;
            this.flutterEngine = flutterEngine;
            this.binaryMessenger = binaryMessenger;
            this.textureRegistry = textureRegistry;
            this.platformViewRegistry = platformViewRegistry;
            this.pathResolver = pathResolver;
            this.engineRegistry = engineRegistry;
        }



        @NonNull
        public Context getContext() {
            return context;
        }

        @NonNull
        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        @NonNull
        public NameProvider getNameProvider(){
            return pathResolver;
        }

        /**
         * Marked deprecated, yet it still returns the stored engine.
         */
        @NonNull
        @Deprecated
        public io.flutter.embedding.engine.FlutterEngine getEngine() {
            return flutterEngine;
        }

        @NonNull
        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }
}
