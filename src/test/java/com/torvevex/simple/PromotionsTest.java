/*
 * Tests how promotion settings are loaded: from the server's document, which is then cached in the
 * app's private promote_file, or from that cache while it is less than a day old. cache() leaves a
 * document for the next launch to find. relaunch() destroys the activity and resets the recorded
 * dialogs, so that getLatestAlertDialog sees only the new launch's dialogs. The tests also cover
 * parsing section by section and when the rate dialog shows.
 */
package com.torvevex.simple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.quabetia.promotion.promote.PromoteManager;
import com.torvevex.simple.activity.DownloadFragment;
import com.torvevex.simple.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromotionsTest extends AppTestSupport {

    /** Leaves a cached promotion document, as an earlier fetch would have. */
    private File cache(String document) throws Exception {
        // This is the same file the app fills in appliesTheServersDocumentAndCachesIt.
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("promote_file");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(document);
        }
        return file;
    }

    private void relaunch() {
        controller.pause().stop().destroy();
        // Without the reset, a dialog from an earlier launch would still count as the latest.
        ShadowAlertDialog.reset();
        launch();
    }

    @Test
    public void appliesTheServersDocumentAndCachesIt() {
        launch();
        PromoteManager promotion = MainActivity.promoteManager;
        assertEquals(3, promotion.getShowAdsCount());
        assertTrue(promotion.isStartAppEnabled());
        assertTrue(promotion.isAppNextEnabled());
        assertEquals("promo_beat_player", promotion.getFirstPromote().getName());
        // A non-empty file shows that the fetched document was cached.
        assertTrue(activity.getFileStreamPath("promote_file").length() > 0);
    }

    @Test
    public void aDayOldCacheStandsInForTheServerThenExpires() throws Exception {
        File file = cache("{\"AppMoved\":[{\"URL\":\"market://details?id=com.example.moved\"}],"
                + "\"ShowAds\":[{\"show\":\"5\",\"startapp\":\"no\",\"appnext\":\"none\"}]}");
        launch();
        // The cached values win over the server's: show is 5, and "no" and "none" both read as
        // disabled.
        assertEquals(5, MainActivity.promoteManager.getShowAdsCount());
        assertFalse(MainActivity.promoteManager.isStartAppEnabled());
        assertFalse(MainActivity.promoteManager.isAppNextEnabled());
        // The AppMoved section leads to the moved dialog.
        AlertDialog moved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_move_string), shadowOf(moved).getMessage().toString());

        // Backdates the file by 25 hours, 25*60*60*1000 = 90,000,000 ms, which is more than a day;
        // the next launch ignores the file, and the server's value of 3 applies again.
        file.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        relaunch();
        assertEquals(3, MainActivity.promoteManager.getShowAdsCount());
    }

    @Test
    public void aMalformedSectionLeavesTheOthers() throws Exception {
        cache("{\"Promote\":[42],\"Banner\":[{\"name\":\"b\",\"description\":\"Cached Banner\",\"URL\":\"x\"}],"
                + "\"ShowAds\":[{\"show\":\"many\",\"startapp\":\"no\"}]}");
        launch();
        // The Promote entry 42 is not an object, so no promote loads, but the Banner section is
        // still applied.
        assertNull(MainActivity.promoteManager.getFirstPromote());
        assertEquals("Cached Banner", ((Button) page(DownloadFragment.class).findViewById(R.id.promoteButton)).getText().toString());
        // "many" is not a number, so the whole ShowAds section falls back to defaults: show is 10,
        // and the flag stays enabled although its own value is "no".
        assertEquals(10, MainActivity.promoteManager.getShowAdsCount());
        assertTrue(MainActivity.promoteManager.isStartAppEnabled());
    }

    @Test
    public void theRateDialogShowsFromTheSecondLaunchUntilRated() {
        launch();
        // No rate dialog appears on the first launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        relaunch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_encourage_string), shadowOf(rate).getMessage().toString());
        assertTrue(rate.isShowing());
        // The negative button does not stop the dialog; it shows again on the next launch.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        relaunch();
        // The positive button does stop it, so the third relaunch shows no dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        relaunch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
