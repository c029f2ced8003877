/*
 * Each call to back() opens a fresh activity, clears earlier dialogs, presses back and returns the
 * new dialog, or null if none appeared. The answers are checked in order. Neutral leaves without
 * marking, so the offer returns. Positive marks and keeps the app open. After marking, back shows
 * no dialog and finishes at once.
 */
package com.torvevex.simple;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackTest extends AppTestSupport {

    private AlertDialog back() {
        launch();
        // Resetting makes a null result mean this back press showed no dialog.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean marked() {
        return activity.getSharedPreferences("promo_beat_player", Context.MODE_PRIVATE).getBoolean("promo_beat_player", false);
    }

    @Test
    public void offersTheFirstUnshownPromotionUntilItIsAnswered() {
        AlertDialog offer = back();
        assertEquals("Try Beat Player", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(marked());

        // The old activity is destroyed before back() launches the next one.
        controller.destroy();
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(marked());

        controller.destroy();
        assertNull(back());
        assertTrue(activity.isFinishing());
    }
}
