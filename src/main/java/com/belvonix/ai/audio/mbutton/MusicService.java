/*
 * Runs the app's media browser service and hands all session work to the shared MusicServiceImpl.
 * onCreate fetches that helper with the application context and initializes it with this service,
 * browse requests for the root and for children are forwarded to it, and onDestroy releases it.
 */
package com.belvonix.ai.audio.mbutton;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import media.engine.MusicServiceImpl;

import java.util.List;

public class MusicService extends MediaBrowserServiceCompat {
    private MusicServiceImpl sessionHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MusicService", "onCreate-----------");
        sessionHelper = MusicServiceImpl.getInstance(getApplicationContext());
        // sessionHelper is set only here, so onGetRoot, onLoadChildren and onDestroy depend on
        // onCreate having run first, as the service lifecycle ensures.
        sessionHelper.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MusicService", "========================onDestroy:=============== ");
        sessionHelper.release();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return sessionHelper.onGetRoot(clientPackageName, clientUid, rootHints);
    }

    @Override
    public void onLoadChildren(@NonNull String parentMediaId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        sessionHelper.onLoadChildren(parentMediaId, result);
    }


}
