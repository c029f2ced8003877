/*
 * Boots the promotion screen under Robolectric after LaunchApp.prepare. It checks that the rate,
 * promote and download buttons are wired and that the options menu is created. It then presses
 * back and answers the offer dialog with its negative button. That answer must finish the activity
 * and set the promo_beat_player flag.
 */
package com.quabetia.promotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.LaunchApp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionScreenTest {

    @Test
    public void opensWithItsButtonsBoundAndOffersOnBack() {
        LaunchApp.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main-looper work posted during setup run before the views are inspected.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Button rate = (Button) activity.findViewById(AppResources.id.rateButton);
        Button promote = (Button) activity.findViewById(AppResources.id.promoteButton);
        Button download = (Button) activity.findViewById(AppResources.id.downloadButton);
        assertTrue(rate.hasOnClickListeners());
        assertEquals("Get Radio Now!", promote.getText().toString());
        assertTrue(download.performClick());
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));

        activity.onBackPressed();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try Beat Player", shadowOf(offer).getTitle().toString());
        // The negative answer both closes the app and records the offer as answered.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click before the finishing and preference checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("promo_beat_player", Context.MODE_PRIVATE).getBoolean("promo_beat_player", false));
    }
}
