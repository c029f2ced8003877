/*
 * Tests for the library tab. downloadTwo fills it by downloading the first two jazz results from
 * the music tab and is the precondition of every test. A tap plays the song's file through the
 * player service. A long press opens a dialog whose first option deletes the song, and the more
 * button's dialog has a second option that clears the library.
 */
package com.torvevex.simple;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torvevex.simple.activity.LibraryFragment;
import com.torvevex.simple.activity.MusicFragment;
import com.torvevex.simple.entity.SongEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTestSupport {

    private ListView downloadTwo() {
        launch();
        search("jazz");
        row(list(MusicFragment.class), 0).findViewById(R.id.downloadButton).performClick();
        row(list(MusicFragment.class), 1).findViewById(R.id.downloadButton).performClick();
        idle();
        ListView library = list(LibraryFragment.class);
        // Fails early if the two downloads did not both reach the library.
        assertEquals(2, library.getAdapter().getCount());
        return library;
    }

    @Test
    public void aTapPlaysTheSongsFile() {
        ListView library = downloadTwo();
        SongEntity song = (SongEntity) library.getAdapter().getItem(0);
        DataSource file = DataSource.toDataSource(song.getPath());
        // The shadow media player has to have media info registered for a data source before it
        // can play it; 241000 ms is the duration given.
        ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(241000, 0));
        library.performItemClick(row(library, 0), 0, 0);
        idle();
        // The player is given the song's local file path, not its web address.
        assertEquals(file, shadowOf(service.getMediaPlayer()).getDataSource());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void aLongPressDeletesTheFileAndTheRow() {
        ListView library = downloadTwo();
        SongEntity song = (SongEntity) library.getAdapter().getItem(1);
        View row = row(library, 1);
        // The centre of row 1 in list coordinates, so the down and up events both land on that
        // row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        library.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper a full second while the finger is down passes the long-press
        // timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        library.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Unlike a tap, a long press must not start playback.
        assertNull(service.getCurrentSong());
        // Option 0 of the long-press dialog deletes the song.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertFalse(new File(song.getPath()).exists());
        assertEquals(1, library.getAdapter().getCount());
        // Deleting item 1 leaves item 0 as the only row.
        assertEquals("Late Train Home", ((SongEntity) library.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void theMoreButtonClearsTheLibrary() {
        ListView library = downloadTwo();
        row(library, 0).findViewById(R.id.moreButton).performClick();
        // Option 1 of the more dialog clears the whole library.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        idle();
        assertEquals(0, library.getAdapter().getCount());
    }
}
