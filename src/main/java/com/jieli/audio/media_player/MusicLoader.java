/*
 * Reads audio tracks from the shared MediaStore and caches them. getMusicList runs an unfiltered
 * queryMusic once and keeps the result. A ContentObserver registered in the constructor watches
 * the external audio table and, once a list has been cached, schedules reload one second later.
 * reload drops the cache, queries again and hands the new list to every added MusicListListener on
 * the main thread.
 */
package com.jieli.audio.media_player;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载音乐列表
 */
public class MusicLoader {
    private final String tag = getClass().getSimpleName();
    private final Context context;
    private final ContentResolver resolver;
    private final static Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Registered with descendants included, so a change to any single track URI also triggers it.
     */
    private final MediaStoreObserver observer;
    private final static String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.IS_MUSIC,
    };

    private final List<MusicListListener> listeners = new ArrayList<>();
    /**
     * Null means not loaded yet or invalidated. A permission-denied query caches an empty list,
     * which stays until the next media change triggers a reload.
     */
    private List<Music> cachedMusic;
    /**
     * Kept in one field so removeCallbacks can cancel a pending reload by identity.
     */
    private final Runnable reloadTask = this::reload;

    public MusicLoader(Context context, @NonNull ContentResolver resolver) {
        this.context = context;
        this.resolver = resolver;
        // The observer, its debounce and the reload all run on the main thread, so listeners are
        // notified there.
        this.observer = new MediaStoreObserver(new Handler(Looper.getMainLooper()));
        resolver.registerContentObserver(mediaUri, true, observer);
    }

    private class MediaStoreObserver extends ContentObserver {

        private final Handler handler;

        public MediaStoreObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Before the first getMusicList there is no cached list to refresh.
            if (cachedMusic == null) return;
            handler.removeCallbacks(reloadTask);
            // Removing and then reposting debounces bursts: five changes within a second produce a
            // single reload, one second after the last of them.
            handler.postDelayed(reloadTask, 1000);
            Log.d(tag, "onChange------" + "selfChange=" + selfChange + "\t uri=" + uri);
        }
    }

    private void reload() {
        // Clearing the cache first makes getMusicList really query again instead of returning the
        // old list.
        cachedMusic = null;
        getMusicList();
        for (MusicListListener listener : listeners) {
            listener.onMusicListChanged(cachedMusic);
        }
    }

    /**
     * Returns tracks whose title contains filter, ordered by _ID, or an empty list without read
     * permission. A null filter matches everything, just like an empty one.
     */
    public List<Music> queryMusic(String filter) {
        int permissionCheck;
        // 需要检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<>();
        }
        String selection = MediaStore.Audio.AudioColumns.TITLE + " LIKE ?";
        // Filter "rain" becomes "%rain%", which matches any title containing it. A % or _ inside
        // filter still acts as a wildcard.
        String[] selectionArgs = {"%" + (filter == null ? "" : filter) + "%"};
        List<Music> musicList = new ArrayList<>();
        Cursor cursor = resolver.query(
                mediaUri,
                PROJECTION, selection, selectionArgs,
                MediaStore.Audio.Media._ID
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int indexData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                // A missing column ends the whole scan, and the rows read so far are kept.
                if (indexData < 0) break;
                String path = cursor.getString(indexData);
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                if (indexId < 0) break;
                long id = cursor.getLong(indexId);
                // Above API 28 the file path is replaced by a content URI built from the row id.
                // For example, id 42 gives the external audio URI with /42 appended.
                if (Build.VERSION.SDK_INT > 28) {
                    path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build().toString();
                }
                // cursor.getColumnIndex 如果这个索引是不存在的就会为-1，会造成cursor.getString(-1)崩溃，这里对此加上了这个判断
                Music music = new Music(
                        id,
                        cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) < 0 ? null : cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM) < 0 ? null : cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) < 0 ? 0 : cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        cursor.getColumnIndex(MediaStore.Audio.Media.SIZE) < 0 ? 0 : cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)),
                        cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) < 0 ? null : cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        path,
                        null,
                        0
                );
                int indexIsMusic = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);
                if (indexIsMusic < 0) break;
                boolean isMusic = cursor.getInt(indexIsMusic) != 0;
                // Only rows flagged as music and lasting at least 10000 ms are kept, so a 9.5 s
                // clip is dropped.
                if (isMusic && music.getDuration() >= 10000) {
                    musicList.add(music);
                }
            }
            while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicList;
    }

    public List<Music> getMusicList() {
        // Queries once, then returns the same list object to every caller until reload clears it.
        if (cachedMusic == null) {
            cachedMusic = queryMusic("");
        }
        return cachedMusic;
    }

    public void addListener(MusicListListener listener) {
        // A second registration of the same listener is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
