/*
 * Callback that receives the freshly reloaded music list after the media library changes.
 */
package com.jieli.audio.media_player;

import java.util.List;

public interface MusicListListener {
    void onMusicListChanged(List<Music> musicList);
}
