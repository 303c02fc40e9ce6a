/*
 * Drives the media-browser side of a connection to MusicService. The expected order is init(),
 * start() to connect, stop() to disconnect and release() to drop the browser. On connection it
 * subscribes to the root's children and builds a MediaControllerCompat from the service's session
 * token. The controller's metadata and playback-state changes then go to the same optional
 * listener. The media-button listener is only stored and returned here.
 */
package media.engine;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belvonix.ai.audio.mbutton.MusicService;

import media.callback.KeyEventListener;
import media.callback.MediaBrowserListener;

import java.util.List;

import util.LogUtil;

/**
 * Client of MusicService. init() builds one MediaBrowserCompat. Loaded children go to the
 * optional listener as a list, then one by one to onItemLoaded.
 */
public  abstract class MediaBtnEngine {
    private MediaBrowserCompat browser;
    /**
     * Set on each successful connection; release() does not clear it, so getController returns
     * null only before the first connection.
     */
    private MediaControllerCompat controller;
    protected Context context;
    private MediaBrowserListener listener;
    private KeyEventListener mediaButtonListener;

    private MediaBrowserCompat.ConnectionCallback browserConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            Log.e("MediaBtnEngine", "onConnected------");
            // The root id is only available while connected, hence the check before getRoot().
            if (browser.isConnected()) {
                String mediaId = browser.getRoot();
                // unsubscribe(parentId) drops every earlier subscription to the root, so after a
                // reconnect only childrenCallback is subscribed once.
                browser.unsubscribe(mediaId);
                browser.subscribe(mediaId,childrenCallback);
                // A new controller is built for every connection, from the session token the
                // service published.
                controller = new MediaControllerCompat(context, browser.getSessionToken());
                controller.registerCallback(controllerCallback);
            }
        }

        @Override
        public void onConnectionFailed() {
            // Failure is only logged; nothing retries, and a new start() is needed to try again.
            Log.e("MediaBtnEngine", "**************连接失败！****************");
        }
    };


    private final MediaBrowserCompat.SubscriptionCallback childrenCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            LogUtil.e("MediaBtnEngine", "onChildrenLoaded------parentId=" + parentId + "  size-->" + children.size());
            if(listener != null){
                listener.onChildrenLoaded(parentId,children);
            }
            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                Log.e("MediaBtnEngine", mediaItem.getDescription().getMediaId().toString());
                onItemLoaded(mediaItem);
            }
        }
    };
    // 播放控制器回调
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged( MediaMetadataCompat metadata) {
            Log.d("MediaBtnEngine", "onPlaybackStateChanged: state=" + metadata);
            if (listener != null)
                listener.onMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            LogUtil.d("MediaBtnEngine", "onPlaybackStateChanged: state=" + state.toString());
            if (listener != null)
                listener.onPlaybackState(state);
        }
    };

    protected MediaBtnEngine(Context context) {
        this.context = context;
        Log.d("MediaBtnEngine", "MediaBtnEngine: " + hashCode());

    }

    public MediaControllerCompat getController() {
        return controller;
    }

    /**
     * This class never calls the stored listener; it is only kept for callers that read it back.
     */
    public KeyEventListener getMediaButtonListener() {
        return mediaButtonListener;
    }
    public void init() {
        Log.d("MediaBtnEngine", "init: ");
        // The browser is built once. Repeated init() calls reuse it until release() clears the
        // field.
        if(browser==null){
            Log.d("MediaBtnEngine", "init: 创建媒体***实例");
            // The application context is passed, so the browser keeps no reference to a
            // shorter-lived context.
            browser =
                    new MediaBrowserCompat(context.getApplicationContext(),
                            new ComponentName(context, MusicService.class),
                            browserConnectionCallback , null);
        }
    }

    public void start() {
        Log.d("MediaBtnEngine", "onStart: ");
        // Before init() the browser is null, so start() and stop() do nothing.
        if(browser!=null)
            browser.connect();
    }

    /**
     * stop() keeps the browser field, so a later start() reconnects the same instance.
     */
    public void stop() {
        Log.d("MediaBtnEngine", "onStop: ");
        if(browser!=null)
            browser.disconnect();
    }

    /**
     * The browser is disconnected, a pending connection with it, and the controller callback is
     * unregistered before the reference is dropped. The next init() builds a new browser.
     */
    public void release(){
        Log.d("MediaBtnEngine", "release: ");
        if(browser!=null)
            browser.disconnect();
        if(controller!=null)
            controller.unregisterCallback(controllerCallback);
        browser = null;
    }
    public void setMediaButtonListener(KeyEventListener listener) {
        mediaButtonListener = listener;
    }

    public void setListener(MediaBrowserListener listener) {
        this.listener = listener;
    }

    /**
     * Runs for each child on every load, so a reconnect delivers the same items again.
     */
    protected abstract void  onItemLoaded(MediaBrowserCompat.MediaItem mediaItem);

}
