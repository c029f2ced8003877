/*
 * Tests for the downloads tab, run against the launched activity through the AppTestSupport
 * helpers that search, click rows and idle. queueDownload and the held list work together: while
 * the paused AsyncTask executor is overridden, the download's background work is captured instead
 * of run. A test can then inspect or act on the queued row and run the task when it chooses. The
 * last test relaunches the activity to check what the rate and promote buttons show after each has
 * been clicked.
 */
package com.torvevex.simple;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quabetia.promotion.promote.PromoteManager;
import com.torvevex.simple.activity.DownloadFragment;
import com.torvevex.simple.activity.LibraryFragment;
import com.torvevex.simple.activity.MusicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTabTest extends AppTestSupport {
    /**
     * Background work captured while the executor is overridden; tests take items with
     * remove(0).run(), so each one runs exactly once.
     */
    private final List<Runnable> held = new ArrayList<Runnable>();

    /** Queues a download of the search result without running it yet. */
    private View queueDownload(String query) {
        launch();
        search(query);
        // Any AsyncTask submitted from here on is added to held instead of executing, so only the
        // download started by this click is captured.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        row(list(MusicFragment.class), 0).findViewById(R.id.downloadButton).performClick();
        // Restoring inline execution right after the click keeps later tasks, such as those
        // started by idle(), from piling up in held.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The new download is row 0 of the downloads tab.
        return row(list(DownloadFragment.class), 0);
    }

    @Test
    public void showsTheProgressWhileDownloading() {
        ProgressBar bar = (ProgressBar) queueDownload("harbor").findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Zero progress shows that none of the download has run yet.
        assertEquals(0, bar.getProgress());
        held.remove(0).run();
        ShadowLooper looper = shadowOf(getMainLooper());
        // Steps the main looper one task at a time and stops at the first progress change, so the
        // assertion below checks that the first value the bar shows is already 100; the isIdle
        // check ends the loop if nothing more is posted.
        while (bar.getProgress() == 0 && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertEquals(100, bar.getProgress());
        // The bar stays visible once the download has finished.
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void deleteCancelsADownloadAndRemovesItsRow() {
        // Delete is pressed while the task is still held; running it afterwards must bring back
        // neither the row nor the file.
        queueDownload("harbor").findViewById(R.id.deleteButton).performClick();
        held.remove(0).run();
        idle();
        assertEquals(0, list(DownloadFragment.class).getAdapter().getCount());
        // The file is named after the title with its space turned into an underscore, under
        // Download/mp3 of external storage: "Harbor Lights" gives Harbor_Lights.mp3.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/mp3/Harbor_Lights.mp3").exists());
    }

    @Test
    public void okHidesAFinishedDownloadFromTheTab() {
        launch();
        search("harbor");
        row(list(MusicFragment.class), 0).findViewById(R.id.downloadButton).performClick();
        // The executor is not overridden here, so idle() completes the download before OK is
        // pressed.
        idle();
        row(list(DownloadFragment.class), 0).findViewById(R.id.okButton).performClick();
        idle();
        assertEquals(0, list(DownloadFragment.class).getAdapter().getCount());
        // The finished song leaves the downloads tab but stays in the library.
        assertEquals(1, list(LibraryFragment.class).getAdapter().getCount());
    }

    @Test
    public void rateThenShareAndTheFirstUnshownBanner() {
        launch();
        View page = page(DownloadFragment.class);
        Button rate = (Button) page.findViewById(R.id.rateButton);
        Button promote = (Button) page.findViewById(R.id.promoteButton);
        assertEquals(activity.getString(R.string.rate_button), rate.getText().toString());
        assertEquals("Get Radio Now!", promote.getText().toString());
        // The first click only records RATE_CLICKED; the second opens a share chooser.
        rate.performClick();
        assertEquals("RATE_CLICKED", PromoteManager.getPref("RATE_PREF", activity));
        rate.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        promote.performClick();

        // Relaunching makes the buttons read the stored state again: rate now offers sharing, and
        // promote shows the next banner instead of the one already clicked.
        controller.pause().stop().destroy();
        launch();
        page = page(DownloadFragment.class);
        assertEquals("Share!", ((Button) page.findViewById(R.id.rateButton)).getText().toString());
        assertEquals("Tune Your Guitar", ((Button) page.findViewById(R.id.promoteButton)).getText().toString());
    }
}
