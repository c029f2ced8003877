/*
 * Checks that launch sets one repeating daily alarm and that relaunching keeps its trigger time.
 * Each fire of the alarm's intent posts one offer under id 1001 and marks it, so the next fire
 * shows the following offer. A separate test sends the boot broadcast with no alarm set and
 * expects the daily alarm to be created.
 */
package com.torvevex.simple;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DailyOfferTest extends AppTestSupport {

    private String fire(PendingIntent alarm, NotificationManager notifications) throws Exception {
        alarm.send();
        idle();
        // 1001 is the id the receiver always uses. The ticker text is the offer title.
        Notification notification = shadowOf(notifications).getNotification(1001);
        return notification.tickerText.toString();
    }

    @Test
    public void theAlarmIsSetOnceAndPostsEachOfferOnce() throws Exception {
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The full teardown mirrors a real exit before the second launch.
        controller.pause().stop().destroy();
        launch();
        // An unchanged trigger time shows that the second launch did not replace the alarm.
        assertEquals(alarm.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New ringtones every day", fire(alarm.operation, notifications));
        // The preference flag set when the first offer was shown makes the next fire skip it.
        assertTrue(activity.getSharedPreferences("notif_ringtones", Context.MODE_PRIVATE).getBoolean("notif_ringtones", false));
        assertEquals("Lyrics for every song", fire(alarm.operation, notifications));
    }

    @Test
    public void aRebootSetsTheAlarmAgain() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Nothing has launched in this test, so no alarm exists before the boot broadcast.
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
