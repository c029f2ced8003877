/*
 * A service, both started and bound, that owns one MediaPlayer for its lifetime and remembers the
 * song being played. Clients bind, call MusicBinder.getService(), and then drive the player and
 * current song directly. showNotification posts an ongoing notification that opens MainActivity,
 * but only while the player is playing, and clears it when playback completes.
 */
package com.torvevex.simple;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.torvevex.simple.activity.MainActivity;
import com.torvevex.simple.entity.SongEntity;

public class MusicService extends Service {
    private SongEntity currentSong;
    /**
     * The one binder instance is returned to every client that binds.
     */
    private IBinder binder = new MusicBinder();
    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives clients that bind a direct reference to the running service.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public SongEntity getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(SongEntity currentSong) {
        this.currentSong = currentSong;
    }

    /**
     * Needs onCreate to have run, since mediaPlayer is null before that. If the player is not
     * playing, nothing is posted. The completion listener replaces any listener set earlier on the
     * player and cancels all of this app's notifications, not only id 1.
     */
    public void showNotification() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    notificationManager.cancelAll();
                }
            });

            Notification notification = new Notification(R.drawable.ic_launcher,
                    getString(R.string.tap_to_open),
                    System.currentTimeMillis());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class),
                    2);

            // An ongoing notification cannot be swiped away by the user; it stays until playback
            // completes and the listener cancels it.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name),
                    getString(R.string.tap_to_open),
                    pendingIntent);
            // The fixed id 1 makes repeated calls replace the same notification instead of
            // stacking new ones.
            notificationManager.notify(1, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        // The player's native resources go with the service.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
