/*
 * Runs downloads from the search results for "harbor" through each row's download button. The
 * first test follows the first download: the guide dialog naming the folder, the toast, the saved
 * file's bytes and the new library row. It then checks the repeat-download toast and dialog, and
 * that after the dialog's positive answer no new dialog appears. The second test forces a failure
 * and recovers with retry. The third counts ads shown across six downloads.
 */
package com.torvevex.simple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.startapp.android.publish.StartAppAd;
import com.torvevex.simple.activity.DownloadFragment;
import com.torvevex.simple.activity.LibraryFragment;
import com.torvevex.simple.activity.MusicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestSupport {

    private void download(int position) {
        ListView list = list(MusicFragment.class);
        row(list, position).findViewById(R.id.downloadButton).performClick();
        idle();
    }

    @Test
    public void guidesThenDownloadsIntoTheLibrary() throws Exception {
        launch();
        search("harbor");
        download(0);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.first_download_guide, "Download/mp3"),
                shadowOf(guide).getMessage().toString());
        assertEquals("Harbor Lights added to downloads", ShadowToast.getTextOfLatestToast());
        // The test expects the title's space to become an underscore in the file name.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/mp3/Harbor_Lights.mp3");
        // The saved file must match the served audio byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/audio/2.mp3").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals("Harbor Lights", text(row(list(LibraryFragment.class), 0), R.id.songTitle));

        download(0);
        assertEquals(activity.getString(R.string.already_added_to_downloads), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(guide, again);
        // After the positive answer, a later download shows no new dialog, so the latest dialog is
        // still this one.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        download(0);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndRetryBringsItBack() throws Exception {
        launch();
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/mp3");
        folder.getParentFile().mkdirs();
        // A plain file at the folder path blocks directory creation, which puts the download into
        // its error state.
        folder.createNewFile();
        search("harbor");
        download(0);
        View row = row(list(DownloadFragment.class), 0);
        assertEquals(activity.getString(R.string.error_download_song), text(row, R.id.statusTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.retryButton).getVisibility());

        // Removing the blocking file lets the retry create the folder.
        folder.delete();
        row.findViewById(R.id.retryButton).performClick();
        idle();
        row = row(list(DownloadFragment.class), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.okButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.retryButton).getVisibility());
        // Retry reuses the failed entry instead of adding a second row.
        assertEquals(1, list(DownloadFragment.class).getAdapter().getCount());
        assertTrue(new File(folder, "Harbor_Lights.mp3").isFile());
    }

    @Test
    public void asksForAnAdEveryShowAdsCountDownloads() {
        launch();
        search("harbor");
        int before = StartAppAd.getShownCount();
        // Cumulative ads after each download: one after the third and another after the sixth,
        // that is, every third download here.
        int[] expected = {0, 0, 1, 1, 1, 2};
        for (int i = 0; i < expected.length; i++) {
            download(0);
            assertEquals("after download " + (i + 1), expected[i], StartAppAd.getShownCount() - before);
        }
    }
}
