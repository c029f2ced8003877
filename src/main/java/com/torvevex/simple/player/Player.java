/*
 * Shows a play/pause button, a seek bar and an info text that drive the MediaPlayer owned by
 * MusicService. Each constructor binds to the service. Once connected, this view takes the
 * service's player, registers itself as its prepared, buffering, completion and error listener,
 * and restores the controls if audio is already playing. play resets the player, picks a source
 * and prepares it asynchronously, and onPrepared starts playback and a once-per-second progress
 * loop on the handler. initViews has to run before play or any player callback touches the views,
 * and release undoes the listeners and the binding.
 */
package com.torvevex.simple.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvevex.simple.MusicService;
import com.torvevex.simple.R;
import com.torvevex.simple.bus.ApiConfigLoader;
import com.torvevex.simple.bus.SongSearchClient;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.AppUtils;
import com.torvevex.simple.util.DebugLog;
import com.torvevex.simple.util.EventLogger;

public class Player extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Kept so release can unbind from the same context that bound the service.
     */
    private Context context;

    private ImageButton playButton;
    private SeekBar progressBar;
    private TextView infoText;
    /**
     * Created on the constructing thread, which for a view is the main thread; it runs the
     * repeating progress updates that release clears.
     */
    private Handler handler;
    /**
     * Null until the service connects; while it is null, play only logs an error.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set on connect and cleared on disconnect; it holds the current song that updateTitle and
     * onError read.
     */
    private MusicService musicService;
    /**
     * The latest URL lookup, kept so the next play call can cancel it.
     */
    private AsyncTask resolveTask;

    public Player(Context context) {
        super(context);
        initService(context);
    }

    public Player(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initService(context);
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        initService(context);
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The connection arrives later through
     * serviceConnection, so the player is still null when the constructor returns.
     */
    private void initService(Context context){
        this.context = context;
        handler = new Handler();
        context.bindService(new Intent(context, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped; mediaPlayer keeps pointing at the last
            // player.
            musicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicService.MusicBinder, so any other binder type would throw
            // here.
            musicService = ((MusicService.MusicBinder)service).getService();
            setMediaPlayer(musicService.getMediaPlayer());
        }
    };

    /**
     * Finds the child views by id, so the layout must already contain them. Both controls start
     * disabled until a track is prepared, and a max of 100 makes every progress value a
     * percentage.
     */
    public void initViews(){
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        playButton = (ImageButton) findViewById(R.id.playButton);
        infoText = (TextView) findViewById(R.id.playerInfo);

        playButton.setEnabled(false);
        progressBar.setEnabled(false);

        progressBar.setMax(100);
        // This is a touch listener rather than a change listener, so onTouch seeks only when the
        // finger lifts.
        progressBar.setOnTouchListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * Takes over the callbacks of the player the service hands over. If that player is already
     * playing, the title, progress loop and pause icon are restored at once. This path calls
     * updateTitle, so the service must already hold a current song.
     */
    private void setMediaPlayer(MediaPlayer mediaPlayer){
        this.mediaPlayer = mediaPlayer;

        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);

        if(this.mediaPlayer.isPlaying()){
            updateTitle();
            updateProgress();
            progressBar.setEnabled(true);
            playButton.setEnabled(true);
            playButton.setImageResource(R.drawable.ic_media_pause);
        }
    }

    /**
     * Drops the pending progress updates and clears the callbacks so the service's player stops
     * calling this view (only if initViews ran and the service is connected), then shows the
     * notification and unbinds, even before the connection is made. Any exception is logged, not
     * thrown.
     */
    public void release(){
        try {
            handler.removeCallbacksAndMessages(null);
            if(playButton != null && mediaPlayer != null){
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
            }

            if(musicService != null){
                musicService.showNotification();
            }
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            DebugLog.logException("", e);
        }
    }

    public void play(final SongEntity song){
        if (mediaPlayer == null){
            DebugLog.logError("mMediaPlayer is null");
        } else {
            // The song is stored before the source is chosen, so it is set even when the type is
            // unknown and play returns early.
            musicService.setCurrentSong(song);

            final String streamUrl;
            // getType picks the source: 0 uses the stream URL and 1 the local file. Any
            // other value returns before the player is reset.
            switch (song.getType()){
                case 0: streamUrl = song.getStreamUrl();
                    break;
                case 1: streamUrl = song.getPath();
                    break;
                default:
                    DebugLog.logError("Unknown song type: " + song.getType());
                    return;
            }
            try {
                // A lookup still running for an earlier song is cancelled, so its address never
                // reaches the player. reset returns the player to idle so a new data source can be
                // set. The controls stay disabled until onPrepared.
                if (resolveTask != null) resolveTask.cancel(false);
                mediaPlayer.reset();
                infoText.setText(R.string.streaming);
                playButton.setEnabled(false);
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);

                // On platforms newer than Gingerbread MR1, a local file path goes straight to the
                // player. Every other case, including type 0, goes through the lookup below, which
                // starts from getStreamUrl.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && song.getType() == 1){
                    mediaPlayer.setDataSource(streamUrl);
                    mediaPlayer.prepareAsync();
                } else {
                    // Resolve the playable URL off the main thread, then start preparing
                    AppUtils.executeTask(resolveTask = new AsyncTask(){
                        @Override
                        protected Object doInBackground(Object... params) {
                            return resolveUrl((Void[])params);
                        }
                        @Override
                        protected void onPostExecute(Object result) {
                            // Runs on the main thread. A task cancelled by a later play gets
                            // onCancelled instead, so its URL is never set.
                            playUrl((String)result);
                        }
                        protected String resolveUrl(Void... params){
                            String url = song.getStreamUrl();
                            try {
                                // If the conversion throws, the unconverted stream URL is still
                                // played.
                                url = SongSearchClient.toHttpUrl(url);
                            } catch (Exception e) {
                                DebugLog.logException("", e);
                            }
                            return url;
                        }
                        protected void playUrl(String url){
                            try {
                                mediaPlayer.setDataSource(url);
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                // A failure here shows the error text and leaves both controls
                                // disabled.
                                DebugLog.logException("", e);
                                infoText.setText(R.string.error_play_song);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Catches failures of reset and of setDataSource on the direct path; the controls
                // stay disabled as just set.
                DebugLog.logException("", e);
                infoText.setText(R.string.error_play_song);
            }
        }
    }

    /**
     * Sets the bar to the played percentage and reposts itself every 1000 ms while playing; once
     * the player pauses or finishes, the next tick ends the loop. At 30000 ms of 120000 ms the bar
     * shows 25, and a duration of zero or less gives 0 instead of dividing by zero.
     */
    private void updateProgress(){
        if(mediaPlayer.isPlaying()){
            int progress = mediaPlayer.getDuration() > 0 ? (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration() : 0;
            if(progress < 0) progress = 0;
            progressBar.setProgress(progress);

            handler.postDelayed(new Runnable() {
                public void run() {
                    updateProgress();
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.playButton:
                // Pausing does not cancel the progress loop; the loop ends on its next tick
                // because isPlaying is then false.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_media_play);
                } else {
                    mediaPlayer.start();
                    updateProgress();
                    playButton.setImageResource(R.drawable.ic_media_pause);
                }
                break;
        }
    }

    /**
     * Only the icon changes; the progress loop stops itself because the player no longer plays.
     */
    public void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.ic_media_play);
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percentage, from 0 to 100, matches the bar's max, so it is used unchanged as the
        // buffered mark.
        progressBar.setSecondaryProgress(percent);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP acts. Returning false lets the SeekBar handle the touch too, so the thumb
        // moves and its final position is read when the finger lifts. A paused player is started
        // again after the seek.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_UP:
                // Converts the thumb position to milliseconds: 40 of 100 on a 200000 ms track seeks
                // to 80000 ms.
                int progress = mediaPlayer.getDuration()*progressBar.getProgress()/progressBar.getMax();
                mediaPlayer.seekTo(progress);
                if (!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                    updateProgress();
                    playButton.setImageResource(R.drawable.ic_media_pause);
                }
                break;
        }
        return false;
    }

    /**
     * Called once prepareAsync finishes. Playback starts before the controls are enabled and
     * before the title and progress loop begin.
     */
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        playButton.setEnabled(true);
        playButton.setImageResource(R.drawable.ic_media_pause);
        progressBar.setEnabled(true);
        updateTitle();
        updateProgress();
    }

    /**
     * Needs a connected service that holds a current song.
     */
    private void updateTitle() {
        SongEntity song = musicService.getCurrentSong();
        infoText.setText(song.getTitle());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The stream error goes to analytics only when the service, its current song and that
        // song's raw stream URL are all present. The query comes from the search client returned
        // by ApiConfigLoader.
        if(musicService != null){
            SongEntity song = musicService.getCurrentSong();
            if(song != null){
                String streamUrl = song.getRawStreamUrl();
                if(streamUrl != null){
                    EventLogger.logStreamError(ApiConfigLoader.getSearchClient().getQuery(), song.getTitle(), streamUrl);
                }
            }
        }
        infoText.setText(R.string.error_play_song);
        // Returning false makes MediaPlayer call onCompletion next, which switches the icon back
        // to play.
        return false;
    }
}
