/*
 * Tests MusicLoader against a fake media store. AudioStore is a ContentProvider backed by an
 * in-memory SQLite table and is registered under MediaStore.AUTHORITY, so the application's
 * ContentResolver queries reach it. The test checks that the list is empty without
 * READ_MEDIA_AUDIO. With the permission, only music rows of at least 10 s must load, with their
 * fields and content URI, and a partial title must find its song. A new MusicPlayer must take that
 * list, and bursts of change notifications must collapse into one reload a second after the last
 * one.
 */
package com.jieli.audio.media_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicLoaderTest {

    /** The phone's media store: audio rows in SQLite, queried as the resolver asks. */
    public static class AudioStore extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so the rows live only as long as this object;
         * the test closes it at the end.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The column names match the MediaStore.Audio.Media constants that row() fills in, so
            // inserts and the loader's projection line up.
            db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, title TEXT, album TEXT, duration INT,"
                    + " _size INT, artist TEXT, _data TEXT, is_music INT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Hands the resolver's projection, selection, arguments and sort order straight to
            // SQLite and ignores the URI, so whatever filter and ordering the loader sends decides
            // the result.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which for an INTEGER PRIMARY KEY is the _id given,
            // so row 7 yields the table URI with /7 appended.
            return Uri.withAppendedPath(uri, "" + db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Builds one audio row with a fixed size of 1234 and a data path taken from the title, e.g.
     * /sdcard/Music/song.mp3.
     */
    private static ContentValues row(long id, String title, int duration, int isMusic) {
        ContentValues v = new ContentValues();
        v.put(Media._ID, id);
        v.put(Media.TITLE, title);
        v.put(Media.ALBUM, "album");
        v.put(Media.DURATION, duration);
        v.put(Media.SIZE, 1234);
        v.put(Media.ARTIST, "artist");
        v.put(Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(Media.IS_MUSIC, isMusic);
        return v;
    }

    @Test
    public void listsMusicRowsIntoPlayerAndReloadsOnChange() throws Exception {
        PlayerTestSupport.freshStart();
        Application app = PlayerTestSupport.app();
        AudioStore store = new AudioStore();
        store.onCreate();
        // Registered by authority, so the loader's queries on Media.EXTERNAL_CONTENT_URI through
        // the application's resolver land on this store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        store.insert(uri, row(7, "song", 200000, 1));
        store.insert(uri, row(3, "clip", 9500, 1));      // under 10 s: dropped
        store.insert(uri, row(5, "ringtone", 30000, 0)); // not music: dropped
        // 10000 ms is kept while 9500 is dropped, so the cut-off admits exactly 10 s.
        store.insert(uri, row(9, "tune", 10000, 1));

        // Built before any permission is granted, this loader must yield an empty list.
        MusicLoader noPermission = new MusicLoader(app, app.getContentResolver());
        assertTrue(noPermission.getMusicList().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MusicLoader loader = new MusicLoader(app, app.getContentResolver());
        List<Music> list = loader.getMusicList();
        assertEquals(2, list.size());
        Music song = list.get(0);
        assertEquals(7, song.getId());
        assertEquals("song", song.getTitle());
        assertEquals("artist", song.getArtist());
        assertEquals(200000, song.getDuration());
        assertEquals(1234, song.getSize());
        // A store row reports local 0 and a URL made of the store URI plus its id, not the _data
        // file path.
        assertEquals(0, song.getLocal());
        assertEquals(uri + "/7", song.getUrl());
        assertEquals(9, list.get(1).getId());
        // "tun" matches only "tune", so a partial title is enough for queryMusic.
        assertEquals(1, loader.queryMusic("tun").size());

        // The player takes the list and selects its first entry.
        MusicPlayer player = PlayerTestSupport.newPlayer();
        // The new player already holds both loaded songs, read from its private playlist field.
        List<Music> playlist = org.robolectric.util.ReflectionHelpers.getField(player, "playlist");
        assertEquals(2, playlist.size());
        assertTrue(player.play());
        assertTrue(PlayerTestSupport.playingFrom(player, uri + "/7"));
        PlayerTestSupport.idleMain(1);
        assertTrue(player.isPlaying());

        // A burst of store changes gives one reload, a second after the last change.
        List<List<Music>> heard = new ArrayList<>();
        loader.addListener(heard::add);
        store.insert(uri, row(11, "new", 60000, 1));
        // The insert and the two notifications form one burst.
        app.getContentResolver().notifyChange(uri, null);
        app.getContentResolver().notifyChange(uri, null);
        // At 900 ms no reload has come; by 1100 ms exactly one has, carrying all three rows with
        // the new one, id 11, last.
        PlayerTestSupport.idleMain(900);
        assertTrue(heard.isEmpty());
        PlayerTestSupport.idleMain(200);
        assertEquals(1, heard.size());
        assertEquals(3, heard.get(0).size());
        assertEquals(11, heard.get(0).get(2).getId());
        // The store tells of an edited song on the song's own URI.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(uri, "11"), null);
        // A change on a child URI, .../media/11, also brings a reload, so the loader hears
        // descendants of the collection URI.
        PlayerTestSupport.idleMain(1100);
        assertEquals(2, heard.size());
        // The in-memory database is closed by hand because the provider was built directly by the
        // test.
        store.db.close();
    }
}
