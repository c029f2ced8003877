/*
 * Tests playback through the player service. Each test registers media info for the server's audio
 * addresses so that the shadow MediaPlayer can prepare them, taps a row, idles, and then checks
 * the service's player and the activity's player bar. It also covers what continues after the
 * activity is destroyed and what happens when the activity is destroyed before the service
 * connects.
 */
package com.torvevex.simple;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvevex.simple.activity.MainActivity;
import com.torvevex.simple.activity.MusicFragment;
import com.torvevex.simple.entity.SongEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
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
        // The harbor result streams the server's audio/2.mp3, registered with a duration of 203000
        // ms.
        DataSource audio = DataSource.toDataSource(StandInServer.start().baseUrl() + "audio/2.mp3");
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(203000, 0));
        ListView list = list(MusicFragment.class);
        list.performItemClick(row(list, 0), 0, 0);
        idle();

        MediaPlayer mediaPlayer = service.getMediaPlayer();
        View player = activity.findViewById(R.id.mediaPlayer);
        View playButton = player.findViewById(R.id.playButton);
        // The player is given the http address itself.
        assertEquals(audio, shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(playButton.isEnabled());
        assertEquals("Harbor Lights", ((TextView) player.findViewById(R.id.playerInfo)).getText().toString());
        // The play button pauses and then resumes the same player.
        playButton.performClick();
        assertFalse(mediaPlayer.isPlaying());
        playButton.performClick();
        assertTrue(mediaPlayer.isPlaying());

        SeekBar bar = (SeekBar) player.findViewById(R.id.progressBar);
        // The activity is destroyed while music is still playing.
        controller.pause().stop().destroy();
        int progress = bar.getProgress();
        // Thirty seconds of main-looper time must not move the bar, so progress updates stop with
        // the activity even though the service keeps playing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(progress, bar.getProgress());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        // Notification 1 remains after the activity is gone and carries the ongoing flag.
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void aSecondTapBeforeTheFirstAddressArrivesPlaysTheSecond() {
        launch();
        search("jazz");
        String audioUrl = StandInServer.start().baseUrl() + "audio/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl + "1.mp3"), new ShadowMediaPlayer.MediaInfo(185000, 0));
        DataSource audio = DataSource.toDataSource(audioUrl + "3.mp3");
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(241000, 0));
        // as a device does, a data source set while the player prepares throws
        shadowOf(service.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ListView list = list(MusicFragment.class);
        View first = row(list, 0), next = row(list, 1);
        // Both taps come before idle(), so the second arrives while the first is still pending;
        // only the second source, 3.mp3, may end up playing.
        list.performItemClick(first, 0, 0);
        list.performItemClick(next, 1, 0);
        SongEntity second = (SongEntity) list.getAdapter().getItem(1);
        idle();
        assertEquals(audio, shadowOf(service.getMediaPlayer()).getDataSource());
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals(second.getTitle(), text(activity.findViewById(R.id.mediaPlayer), R.id.playerInfo));
    }

    @Test
    public void leavingBeforeTheServiceConnectsUnbinds() {
        // The activity is created and destroyed without idling, so the service connection has not
        // been delivered yet; destroy must still unbind.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        idle();
        // No service connection may remain bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
