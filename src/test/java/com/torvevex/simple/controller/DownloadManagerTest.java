package com.torvevex.simple.controller;

import com.torvevex.simple.AppTestSupport;
import com.torvevex.simple.database.SongDatabase;
import com.torvevex.simple.entity.SongEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadManagerTest extends AppTestSupport {
    private DownloadManager downloads;
    private SongDatabase database;

    @Before
    public void setUp() {
        downloads = Services.getDownloader();
        database = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private SongEntity track(int id) {
        return new SongEntity(0, 0, "Track " + id, "Artist", "Album",
                StandInServer.start().baseUrl() + "api/tracks/" + id + "/stream", null, null, 0, "Jazz", 1, 2, 3000);
    }

    private void insert(int status) {
        database.insertSong("Song " + status, "Artist", "Album", "url" + status, null, status, "Pop", 0, 0, 0);
    }

    @Test
    public void aQueuedOrDownloadedUrlIsRefused() {
        assertTrue(downloads.enqueue(track(1)));
        assertFalse(downloads.enqueue(track(1)));
        idle();
        assertEquals(2, downloads.getDownloadList(0, 20).get(0).getPlayCount());
        assertFalse(downloads.enqueue(track(1)));
    }

    @Test
    public void aFailureFreesTheUrlAndRetryReplacesTheRow() {
        downloads.enqueue(track(99));
        idle();
        SongEntity failed = downloads.getDownloadList(0, 20).get(0);
        assertEquals(4, failed.getPlayCount());
        downloads.retry(failed);
        idle();
        assertEquals(1, downloads.getDownloadCount());
        assertTrue(downloads.enqueue(track(99)));
    }

    @Test
    public void cancelRemovesTheRow() {
        downloads.enqueue(track(1));
        downloads.cancel(downloads.getDownloadList(0, 20).get(0));
        idle();
        assertEquals(0, downloads.getDownloadCount());
    }

    @Test
    public void clearAllKeepsUnfinishedDownloads() {
        for (int status = 1; status <= 4; status++) insert(status);
        downloads.clearAll();
        assertEquals(0, downloads.getLibraryCount());
        assertEquals(2, downloads.getDownloadCount());
        assertEquals("Song 4", database.queryDownloads(0, 20).get(0).getUsername());
        assertEquals("Song 1", database.queryDownloads(0, 20).get(1).getUsername());
    }

    @Test
    public void aDownloadWithoutATaskReadsAsFailed() {
        insert(1);
        assertEquals(4, downloads.getDownloadList(0, 20).get(0).getPlayCount());
        assertEquals(4, database.queryDownloads(0, 20).get(0).getPlayCount());
    }
}
