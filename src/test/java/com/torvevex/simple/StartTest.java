/*
 * Checks the state right after the first launch: three pager tabs titled by their fragments, a
 * player bar with play and seek controls disabled, no notifications left, and exactly one alarm
 * scheduled.
 */
package com.torvevex.simple;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevex.simple.activity.DownloadFragment;
import com.torvevex.simple.activity.LibraryFragment;
import com.torvevex.simple.activity.MusicFragment;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void opensThreeTabsAndADisabledPlayer() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted before launch; the count of zero below shows that launching
        // cancels notifications already present.
        notifications.notify(7, new android.app.Notification());
        launch();

        // The indicator's first child holds one text view per tab, in pager order.
        LinearLayout tabs = (LinearLayout) ((TabPageIndicator) activity.findViewById(R.id.titles)).getChildAt(0);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(new MusicFragment().getTitle(app), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(new DownloadFragment().getTitle(app), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(new LibraryFragment().getTitle(app), ((TextView) tabs.getChildAt(2)).getText().toString());
        View player = activity.findViewById(R.id.mediaPlayer);
        assertFalse(player.findViewById(R.id.playButton).isEnabled());
        assertFalse(player.findViewById(R.id.progressBar).isEnabled());
        assertEquals(0, shadowOf(notifications).size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
