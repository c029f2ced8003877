/*
 * Tests DownloadManager against the song database: which URLs it refuses, how failure, retry,
 * cancel and clearAll change rows, and what request a download makes. Rows come from track(),
 * whose stream URL is on StandInServer, or from heldTrack(), served by the test's own HttpServer.
 * That server's handler blocks on the answer latch, so a test can act while the request is open.
 * As the assertions show, status 2 is downloaded, 4 failed, 1 unfinished, and 3 counts only in the
 * library.
 */
package com.torvevex.simple.controller;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.torvevex.simple.AppTestSupport;
import com.torvevex.simple.database.SongDatabase;
import com.torvevex.simple.entity.SongEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadManagerTest extends AppTestSupport {
    private DownloadManager downloads;
    private SongDatabase database;
    private HttpServer server;
    /**
     * The handler thread writes this list while the test thread reads it, so it is a concurrent
     * list.
     */
    private final List<String> userAgents = new CopyOnWriteArrayList<String>();
    /**
     * asked opens once the request reaches the handler, and answer lets the handler reply; JUnit
     * makes a new instance for each test, so each test gets a fresh pair.
     */
    private final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);

    @Before
    public void setUp() {
        downloads = Services.getDownloader();
        database = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private SongEntity track(int id) {
        // The id sets only the title and the stream URL, so two tracks with the same id share a
        // URL.
        return new SongEntity(0, 0, "Track " + id, "Artist", "Album",
                StandInServer.start().baseUrl() + "api/tracks/" + id + "/stream", null, null, 0, "Jazz", 1, 2, 3000);
    }

    /** A track from a server of the test's own, which answers once answer is counted down. */
    private SongEntity heldTrack() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Sends 50000 zero bytes with the length declared up front.
            exchange.sendResponseHeaders(200, 50000);
            exchange.getResponseBody().write(new byte[50000]);
            exchange.close();
        });
        server.start();
        return new SongEntity(0, 0, "Held Track", "Artist", "Album",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/held.mp3", null, null, 0, "Jazz", 1, 2, 3000);
    }

    @After
    public void stopServer() {
        // Only tests that called heldTrack started a server.
        if (server != null) server.stop(0);
    }

    private void insert(int status) {
        // The status is part of both the title and the URL, so status 4 gives "Song 4" and "url4".
        database.insertSong("Song " + status, "Artist", "Album", "url" + status, null, status, "Pop", 0, 0, 0);
    }

    @Test
    public void aQueuedOrDownloadedUrlIsRefused() {
        assertTrue(downloads.enqueue(track(1)));
        // The same URL is refused while it is queued, and again after it has finished with status
        // 2.
        assertFalse(downloads.enqueue(track(1)));
        idle();
        assertEquals(2, downloads.getDownloadList(0, 20).get(0).getStatus());
        assertFalse(downloads.enqueue(track(1)));
    }

    @Test
    public void aFailureFreesTheUrlAndRetryReplacesTheRow() {
        downloads.enqueue(track(99));
        idle();
        SongEntity failed = downloads.getDownloadList(0, 20).get(0);
        // Track 99 ends as failed, with status 4.
        assertEquals(4, failed.getStatus());
        downloads.retry(failed);
        idle();
        // Retry replaces the failed row instead of adding one, and once the retry fails too, the
        // URL is free to enqueue again.
        assertEquals(1, downloads.getDownloadCount());
        assertTrue(downloads.enqueue(track(99)));
    }

    @Test
    public void theDownloadIsOneRequestWithTheBrowserAgent() throws Exception {
        // Released first, so the handler answers at once.
        answer.countDown();
        downloads.enqueue(heldTrack());
        idle();
        assertEquals(2, downloads.getDownloadList(0, 20).get(0).getStatus());
        // Exactly one request was made, and it carried a browser-style User-Agent.
        assertEquals(1, userAgents.size());
        assertTrue(userAgents.get(0).startsWith("Mozilla/5.0"));
    }

    @Test
    public void aCancelWhileConnectingLeavesNoFile() throws Exception {
        SongEntity track = heldTrack();
        List<Runnable> held = new ArrayList<Runnable>();
        // The download task is captured instead of run, then run on a real thread so that it can
        // block in the handler while the test cancels.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        downloads.enqueue(track);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Thread download = new Thread(held.get(0));
        download.start();
        // Waits until the request has reached the server, so the cancel happens while the download
        // is connecting.
        asked.await();
        downloads.cancel(downloads.getDownloadList(0, 20).get(0));
        // The handler is released only after the cancel, and join waits for the task to end before
        // the file is checked.
        answer.countDown();
        download.join();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/mp3/Held_Track.mp3").exists());
    }

    @Test
    public void cancelRemovesTheRow() {
        downloads.enqueue(track(1));
        // Cancelled right after enqueue, before idle() runs anything.
        downloads.cancel(downloads.getDownloadList(0, 20).get(0));
        idle();
        assertEquals(0, downloads.getDownloadCount());
    }

    @Test
    public void clearAllKeepsUnfinishedDownloads() {
        for (int status = 1; status <= 4; status++) insert(status);
        // With statuses 1 to 4 inserted, clearAll removes 2 and 3, leaving Song 4 and then Song 1,
        // newest first.
        downloads.clearAll();
        assertEquals(0, downloads.getLibraryCount());
        assertEquals(2, downloads.getDownloadCount());
        assertEquals("Song 4", database.queryDownloads(0, 20).get(0).getTitle());
        assertEquals("Song 1", database.queryDownloads(0, 20).get(1).getTitle());
    }

    @Test
    public void aDownloadWithoutATaskReadsAsFailed() {
        insert(1);
        // A status 1 row with no task running reads as 4, and reading it also writes 4 back to the
        // database.
        assertEquals(4, downloads.getDownloadList(0, 20).get(0).getStatus());
        assertEquals(4, database.queryDownloads(0, 20).get(0).getStatus());
    }
}
