package flutter.plugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.d_2;
import io.flutter.plugin.platform.i_2;
import io.flutter.view.TextureRegistry;

/**
 * Engine lifecycle for a plugin: both attach and detach receive a FlutterPluginBinding.
 */
public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

    void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

    interface NameProvider {
        String provideName(@NonNull String name);
    }

    /**
     * Bundles the engine-side handles a plugin uses. Every field is final, so a binding never
     * changes after construction.
     */
    class FlutterPluginBinding {
        private final Context context;
        private final io.flutter.embedding.engine.a_2 flutterEngine;
        private final d_2 binaryMessenger;
        private final TextureRegistry textureRegistry;
        private final i_2 platformViewRegistry;
        private final NameProvider pathResolver;
        /**
         * This is the only field allowed to be null, and no getter exposes it.
         */
        private final io.flutter.embedding.engine.d_2 engineRegistry;

        public FlutterPluginBinding(
                @NonNull Context context,
                @NonNull io.flutter.embedding.engine.a_2 flutterEngine,
                @NonNull d_2 binaryMessenger,
                @NonNull TextureRegistry textureRegistry,
                @NonNull i_2 platformViewRegistry,
                @NonNull NameProvider pathResolver,
                @Nullable io.flutter.embedding.engine.d_2 engineRegistry) {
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
        public d_2 getBinaryMessenger() {
            return binaryMessenger;
        }

        @NonNull
        public NameProvider getNameProvider(){
            return pathResolver;
        }

        /**
         * Marked deprecated, so callers get a warning; the other getters reach narrower handles
         * without the engine.
         */
        @NonNull
        @Deprecated
        public io.flutter.embedding.engine.a_2 getEngine() {
            return flutterEngine;
        }

        @NonNull
        public i_2 getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }
}
