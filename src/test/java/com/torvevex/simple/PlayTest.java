package com.torvevex.simple;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevex.simple.activity.MusicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTestSupport {

    @Test
    public void streamsAResultAndLeavesANotificationWhilePlaying() {
        launch();
        search("harbor");
        DataSource audio = DataSource.toDataSource(StandInServer.start().baseUrl() + "audio/2.mp3");
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(203000, 0));
        ListView list = list(MusicFragment.class);
        list.performItemClick(row(list, 0), 0, 0);
        idle();

        MediaPlayer mediaPlayer = service.getMediaPlayer();
        View player = activity.findViewById(R.id.mediaPlayer);
        View playButton = player.findViewById(R.id.playButton);
        assertEquals(audio, shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(playButton.isEnabled());
        assertEquals("Harbor Lights", ((TextView) player.findViewById(R.id.playerInfo)).getText().toString());
        playButton.performClick();
        assertFalse(mediaPlayer.isPlaying());
        playButton.performClick();
        assertTrue(mediaPlayer.isPlaying());

        controller.pause().stop().destroy();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
    }
}
