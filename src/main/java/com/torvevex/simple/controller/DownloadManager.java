/*
 * Downloads songs to external storage with one AsyncTask per song and keeps each song's database
 * row in step. enqueue() inserts a row, starts a DownloadTask and records it in tasks. The task
 * streams bytes into a file named by buildFile() and reports percent progress. When it completes,
 * finish() sets the final status, drops the task and sends list updates. The public methods and
 * the tasks' main-thread callbacks share queuedUrls and tasks, and each change is announced as
 * UPDATE_DOWNLOAD_LIST or UPDATE_LIBRARY.
 */
package com.torvevex.simple.controller;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.torvevex.simple.bus.ApiConfigLoader;
import com.torvevex.simple.common.Command;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.AppPreferences;
import com.torvevex.simple.util.DebugLog;
import com.torvevex.simple.util.EventLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads go through the song table's status column, which is status on SongEntity. Values
 * written here: 1 on insert, 2 on success, 3 by pause(), 4 on failure.
 */
public class DownloadManager extends BaseController {
    /**
     * Maps each song a task was started for to its task. finish() removes the entry, but a
     * cancelled task never reaches finish(), so its entry remains.
     */
    private Map<SongEntity, DownloadTask> tasks = new HashMap<SongEntity, DownloadTask>();
    /**
     * Holds raw stream urls. It is cleared by delete(), clearAll() (but for running downloads) and a
     * failed finish(). After a success the url stays, so the same url is refused again.
     */
    private Map<String, String> queuedUrls = new HashMap<String, String>();
    private AppPreferences storage = AppPreferences.getInstance();

    public DownloadManager(Context context) {
        super(context);
    }

    /**
     * The old row is removed by id first, so enqueue() inserts a fresh row with status 1. This
     * works after a failure because finish() has already freed the url in queuedUrls.
     */
    public void retry(SongEntity song) {
        database.deleteSong(song.getId());
        enqueue(song);
    }

    /**
     * Returns false without touching the database when the raw stream url is already in
     * queuedUrls. Otherwise the url is claimed first. song is then replaced by the inserted row,
     * which carries the new id and status 1, and the task updates that object.
     */
    public boolean enqueue(SongEntity song) {
        boolean added = true;
        String url = song.getRawStreamUrl();
        if (queuedUrls.containsKey(url)) {
            added = false;
        } else {
            queuedUrls.put(url, url);
            song = database.insertSong(song.getTitle(), song.getArtist(), song.getAlbum(),
                    song.getRawStreamUrl(), song.getArtworkUrl(), 1,
                    song.getGenre(), song.getLikeCount(), song.getDownloadCount(), song.getDuration());

            DownloadTask task = new DownloadTask();
            task.setSong(song);
            tasks.put(song, task);
            task.execute();
            sendCommand(Command.UPDATE_DOWNLOAD_LIST, null);
        }
        return added;
    }

    public void cancel(SongEntity song) {
        DownloadTask task = tasks.get(song);
        // Only a running task is interrupted. delete() still removes the file, url and row in
        // every case.
        if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            task.cancel(true);
        }
        delete(song);
    }

    public void delete(SongEntity song) {
        // The path is the local file that doInBackground stored, so this removes the file, partial
        // or complete.
        String path = song.getPath();
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            f.delete();
        }
        queuedUrls.remove(song.getRawStreamUrl());
        database.deleteSong(song.getId());
        sendCommand(Command.UPDATE_LIBRARY, null);
        sendCommand(Command.UPDATE_DOWNLOAD_LIST, null);
    }

    public void pause(SongEntity song) {
        // Status 3 takes the row out of the download list (status<>3) and puts it in the library
        // query (status 2 or 3).
        song.setStatus(3);
        database.updateSong(song.getId(), song);
        sendCommand(Command.UPDATE_DOWNLOAD_LIST, null);
    }

    public void clearAll() {
        queuedUrls.clear();
        // Downloads still running keep their urls, so they are not queued a second time.
        for (Map.Entry<SongEntity, DownloadTask> entry : tasks.entrySet()) {
            if (!entry.getValue().isCancelled()) {
                queuedUrls.put(entry.getKey().getRawStreamUrl(), entry.getKey().getRawStreamUrl());
            }
        }
        // Deletes rows with status 2 or 3; rows for pending or failed downloads stay.
        database.clearLibrary();
        sendCommand(Command.UPDATE_LIBRARY, null);
        sendCommand(Command.UPDATE_DOWNLOAD_LIST, null);
    }

    public ArrayList<SongEntity> getDownloadList(int page, int pageSize) {
        ArrayList<SongEntity> songs = database.queryDownloads(page, pageSize);
        for (int i = 0, count = songs.size(); i < count; i++) {
            SongEntity song = songs.get(i);
            DownloadTask task = tasks.get(song);
            // A song with an entry in tasks is swapped for the task's own object, which carries
            // the latest position and path.
            if (task != null) {
                songs.set(i, task.getSong());
            } else if (song.getStatus() == 1) {
                song.setStatus(4);
                database.updateSong(song.getId(), song);
            }
        }
        return songs;
    }

    public int getDownloadCount() {
        return database.countDownloads();
    }

    public ArrayList<SongEntity> getLibraryList(int page, int pageSize) {
        return database.queryLibrary(page, pageSize);
    }

    public int getLibraryCount() {
        return database.countLibrary();
    }

    private void scanMedia(SongEntity song) {
        // Hands the finished file to the Android media scanner; the single MIME type slot is left
        // null.
        MediaScannerConnection.scanFile(context, new String[] { song.getPath() }, new String[1], null);
    }

    /**
     * Example: title "My Song!" becomes "My_Song_.mp3". If that exists, it tries
     * "My_Song_0.mp3", then "My_Song_1.mp3", and so on.
     */
    private File buildFile(SongEntity song) {
        File base = Environment.getExternalStorageDirectory();
        File rootDir = new File(base, storage.getDownloadFolder());
        if (!rootDir.exists())
        {
            rootDir.mkdirs();
        }
        String name = song.getTitle();
        if (TextUtils.isEmpty(name)) {
            // An empty title falls back to "music", so the name is never empty.
            name = "music";
        }
        name = name.replaceAll("[^a-zA-Z0-9\\._]+", "_");
        File dataFile = new File(rootDir, name + ".mp3");
        int i = 0;
        while (dataFile.exists()) {
            dataFile = new File(rootDir, name + i + ".mp3");
            i++;
        }
        return dataFile;
    }

    /**
     * Runs one download. setSong() must be called before execute(), because doInBackground ignores
     * its params and reads the song field.
     */
    class DownloadTask extends AsyncTask<SongEntity, Integer, Boolean> {
        private SongEntity song;

        @Override
        protected Boolean doInBackground(SongEntity... params) {
            Boolean result = true;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The request uses getStreamUrl(), while queuedUrls and the error log use
                // getRawStreamUrl().
                URL url = new URL(song.getStreamUrl());
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/537.36");
                connection.connect();
                int size = connection.getContentLength();
                // An 81920-byte buffered input feeds a 10240-byte copy buffer.
                input = new BufferedInputStream(connection.getInputStream(), 10 * 1024 * 8);
                File dataFile = buildFile(song);
                // The path is set on the object and saved to the row before any bytes are written,
                // so delete() can find a partial file.
                song.setPath(dataFile.getAbsolutePath());
                database.updateSong(song.getId(), song);
                output = new FileOutputStream(dataFile);
                byte buffer[] = new byte[10 * 1024];
                long total = 0;
                int count;
                // A cancel stops the loop, and the file goes even if delete() ran before it existed.
                while (!isCancelled() && (count = input.read(buffer)) != -1) {
                    // total is a long, so total * 100 does not overflow. Example: 250000 of
                    // 1000000 bytes reports 25. An unknown length (-1) reports no progress.
                    total += count;
                    if (size > 0) publishProgress((int) (total * 100 / size));
                    output.write(buffer, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                if (isCancelled()) dataFile.delete();
            } catch (Exception e) {
                // Any failure, such as a bad url or a storage error, makes the result false; the
                // search query, title and raw url are logged.
                DebugLog.logException("", e);
                if (song != null) {
                    EventLogger.logDownloadError(
                            ApiConfigLoader.getSearchClient().getQuery(), song.getTitle(), song.getRawStreamUrl());
                }
                result = false;
            } finally {
                // Closing again here releases the streams when the try block stopped early.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                    DebugLog.logException("", e);
                }
            }
            return result;
        }

        /**
         * AsyncTask calls this on the main thread only for a task that was not cancelled.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            finish(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * On failure the url is freed for a retry and status becomes 4. On success the file is
         * scanned, status becomes 2 and the url stays claimed. The library update is sent only on
         * success.
         */
        protected void finish(Boolean result) {
            if (!result) {
                queuedUrls.remove(song.getRawStreamUrl());
            } else {
                scanMedia(song);
            }
            song.setStatus(result ? 2 : 4);
            database.updateSong(song.getId(), song);
            tasks.remove(song);
            sendCommand(Command.UPDATE_DOWNLOAD_LIST, null);
            if (result) {
                sendCommand(Command.UPDATE_LIBRARY, null);
            }
        }

        protected void updateProgress(Integer... values) {
            // values[0] is a percentage from 0 to 100, stored as the song's position and sent with
            // the progress command.
            song.setPosition(values[0]);
            sendCommand(Command.UPDATE_DOWNLOAD_PROGRESS, song);
        }

        public SongEntity getSong() {
            return song;
        }

        public void setSong(SongEntity song) {
            this.song = song;
        }
    }
}
