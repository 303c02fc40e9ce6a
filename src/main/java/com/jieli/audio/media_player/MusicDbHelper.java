/*
 * An SQLite helper holding a play-history table and a collected-tracks table. saveHistory writes
 * one history row per track and marks the row as collected when a matching row exists in the
 * collect table. Both tables use the pair (id, title) as primary key. They are created with IF NOT
 * EXISTS on both create and upgrade, so an upgrade only adds missing tables and never changes
 * existing ones. getInstance keeps one shared helper.
 */
package com.jieli.audio.media_player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

@Deprecated
class MusicDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jl_music_db.db";
    private static final String HISTORY_MUSIC_TABLE = "jl_history_music_table";

    private static final int CURRENT_VERSION = 1;
    private static MusicDbHelper instance;
    private String tag = getClass().getSimpleName();

    MusicDbHelper(Context context) {
        super(context, DB_NAME, null, CURRENT_VERSION);
    }

    /**
     * The context passed on the first call builds the helper. Every later call returns that same
     * helper, whatever context it passes.
     */
    public static MusicDbHelper getInstance (Context context) {
        if (instance == null) {
            instance = new MusicDbHelper(context);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The history table's time column fills itself with the local datetime, while the collect
     * table requires the caller to supply a time.
     */
    private void createTables (SQLiteDatabase db) {

        // The composite key (id, title) makes the same id with two different titles count as two
        // separate rows.
        db.execSQL("CREATE TABLE if not EXISTS "+ HISTORY_MUSIC_TABLE + "(id INT   NOT NULL " +
                " , title VARCHAR(255)"+
                " , album VARCHAR(255)"+
                " , duration INT  DEFAULT 0"+
                " , size INT  DEFAULT 0"+
                " , artist VARCHAR(255)"+
                " , url VARCHAR(255)"+
                " , coverUrl VARCHAR(255)"+
                " , collect BOOLEAN DEFAULT 0"+
                " , local INT DEFAULT 0"+
                " , download INT  DEFAULT 1" +
                " , time timestamp not null default (datetime('now','localtime'))"+
                " , PRIMARY KEY(id, title))");

        db.execSQL("CREATE TABLE if not EXISTS jl_collect_music_table(id INT   NOT NULL " +
                " , title VARCHAR(255)"+
                " , album VARCHAR(255)"+
                " , duration INT  DEFAULT 0"+
                " , size INT  DEFAULT 0"+
                " , artist VARCHAR(255)"+
                " , url VARCHAR(255)"+
                " , coverUrl VARCHAR(255)"+
                " , collect BOOLEAN DEFAULT 1"+
                " , local INT DEFAULT 0"+
                " , download INT  DEFAULT 1" +
                " , time int not null" + // 收藏时间;
                " ,PRIMARY KEY(id, title))");
    }

    /**
     * 保存播放历史
     */
    public void saveHistory(Music music) {
        if (music == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", music.getId());
        values.put("title", music.getTitle());
        values.put("album", music.getAlbum());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("artist", music.getArtist());
        values.put("url", music.getUrl());
        values.put("coverUrl", music.getCoverUrl());
        // Looks up the collect table, so the history row shows the collected state at the moment
        // of playing.
        values.put("collect", isCollected(music));
        values.put("local", music.getLocal());
        values.put("download", music.getDownload());
        // Stores epoch milliseconds, overriding the column's datetime default.
        values.put("time", new Date().getTime());
        // With CONFLICT_REPLACE, replaying a track with the same id and title overwrites its old
        // row, so history keeps one row per track carrying its latest play time.
        db.insertWithOnConflict(HISTORY_MUSIC_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 是否已收藏
     */
    public boolean isCollected(Music music) {
        SQLiteDatabase db = getReadableDatabase();
        String[] args = new String[2];
        args[0] = "" + music.getId();
        // Substitutes an empty string so the bind array never holds a null.
        args[1] = music.getTitle() != null ? music.getTitle() : "";
        Cursor cursor = db.rawQuery("SELECT collect FROM jl_collect_music_table WHERE id = ? and title =? ", args);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        // The composite primary key allows at most one match, so a count of exactly 1 means the
        // track is collected.
        boolean isCollect = cursor.getCount() == 1;
        closeCursor(cursor);
        return isCollect;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }
}
