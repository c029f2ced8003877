/*
 * SQLite store for songs in one table named song, shared as a process-wide singleton. readSong()
 * reads rows in the fixed order of columns. The status column splits rows into two views, each
 * with paged queries and a count: the download list (any status but 3) and the library (status 2
 * or 3). Writes go through insertSong, updateSong, deleteSong and clearLibrary.
 */
package com.torvevex.simple.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.DebugLog;
import com.torvevex.simple.util.ListenerRegistry;

import java.util.ArrayList;

public class SongDatabase extends SQLiteOpenHelper {
    private static final int VERSION = 2;
    Context context;

    private static SongDatabase instance;

    private SongDatabase(Context context) {
        //use application context
        super(context, "mp3downloader", null, VERSION);
        this.context = context;
    }

    public static SongDatabase getInstance(Context context) {
        if (instance == null) {
            // Wrapping the application context keeps the singleton from holding on to an activity.
            instance = new SongDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table song(id integer primary key , title text, artist text, album text, url text, thumbnail text, path text, status integer, genre text, love_count integer, download_count integer, duration integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so every stored song is lost.
        db.execSQL("DROP TABLE IF EXISTS song");
        onCreate(db);
    }

    ListenerRegistry events = new ListenerRegistry();

    /**
     * This order fixes the cursor indexes that readSong() uses: index 0 is id, 7 is status and 11
     * is duration.
     */
    private final String[] columns = new String[] {
            "id", "title", "artist", "album", "url", "thumbnail", "path", "status", "genre", "love_count", "download_count", "duration",
    };

    private SongEntity readSong(Cursor cursor) {
        // The second constructor argument is always 1 for rows read here.
        return new SongEntity(
                cursor.getInt(0), 1, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7),
                cursor.getString(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
    }

    public SongEntity getSongById(int id) {
        SongEntity result = null;

        SQLiteDatabase db = this.getReadableDatabase();
        // The final argument limits the query to one row.
        Cursor cursor = db.query("song", columns, "id=?", new String[] { String.valueOf(id) }, null, null,null,"1");
        if (cursor.moveToFirst()) {
            result = readSong(cursor);
        }
        cursor.close();
        return result;
    }

    public SongEntity insertSong(String title, String artist, String album, String url, String thumbnail, int status, String genre, int loveCount, int downloadCount, int duration) {
        SongEntity result = null;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("url", url);
        values.put("thumbnail", thumbnail);
        values.put("status", status);
        values.put("genre", genre);
        values.put("love_count", loveCount);
        values.put("download_count", downloadCount);
        values.put("duration", duration);
        // insert returns -1 on failure, which leaves result null. On success the row is read back,
        // so the caller gets its id and stored values.
        long newId = db.insert("song", null, values);
        if (newId < 0) {
            DebugLog.logError("DataHandler::addNewSong insert failed.");
        } else {
            result = getSongById((int) newId);
        }
        return result;
    }

    /**
     * Writes only path, from getPath, and status, from getStatus. Other fields are left
     * unchanged.
     */
    public void updateSong(int id, SongEntity song) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("path", song.getPath());
        values.put("status", song.getStatus());
        // An id with no matching row updates nothing and raises no error.
        db.update("song", values, "id=?", new String[] { String.valueOf(id) });
    }

    public void deleteSong(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("song", "id=?", new String[] { String.valueOf(id) });
    }

    public ArrayList<SongEntity> queryDownloads(int page, int pageSize) {
        return querySongs(page, pageSize, notDeletedClause());
    }

    public int countDownloads() {
        return countRows("song", notDeletedClause(), null);
    }

    private String notDeletedClause() {
        return "status<>3";
    }

    public ArrayList<SongEntity> queryLibrary(int page, int pageSize) {
        return querySongs(page, pageSize, libraryClause());
    }

    public int countLibrary() {
        return countRows("song", libraryClause(), null);
    }

    public void clearLibrary() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("song", libraryClause(), null);
    }

    private String libraryClause() {
        return "status=2 OR status=3";
    }

    /**
     * SQLite reads the limit string as offset,count, so page is a row offset: page 20 with
     * pageSize 10 returns the 21st to 30th rows, newest id first. selector is used as the where
     * clause with no arguments.
     */
    public ArrayList<SongEntity> querySongs(int page, int pageSize, String selector) {
        ArrayList<SongEntity> results = new ArrayList<SongEntity>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("song", columns, selector, null, null, null, "id DESC", page + "," + pageSize);
        if (cursor.moveToFirst()) {
            do {
                SongEntity song = readSong(cursor);
                results.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * selector is pasted into the SQL text. count(*) always yields exactly one row, so moveToFirst
     * always finds it.
     */
    private int countRows(String table, String selector, String[] params) {
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table + " WHERE " + selector, params);
        cursor.moveToFirst();
        result = cursor.getInt(0);
        cursor.close();
        return result;
    }
}
