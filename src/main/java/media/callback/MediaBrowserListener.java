package media.callback;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Abstract listener for all state changes.
 */
public interface MediaBrowserListener {
    /**
     * Metadata and playback state arrive through separate callbacks, so a listener may see one
     * updated before the other.
     */
    void onMetadata(MediaMetadataCompat metadata);

    void onPlaybackState(PlaybackStateCompat playbackState);

    /**
     * Called when children are loaded.
     *
     * @param parentId the parent ID.
     * @param children the list of children.
     */
    void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children);
}
