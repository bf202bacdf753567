/*
 * Owns one ExoPlayer for the stream and turns its callbacks into a single status string, kept in a
 * field that getStatus returns and that playOrPause uses to choose between pause, resume and a
 * fresh start. Player events reach setStatus, which ignores repeats, updates or cancels the media
 * notification and posts the new status on EventBus. ICY stream titles are posted there too when
 * they change. Bound clients call the public methods through LocalBinder, while pause, play and
 * stop can also arrive as start commands carrying the action strings below. onCreate must run
 * first, as it builds the player, session and notification manager.
 */
package com.app.nasheedradio.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays the stream with ExoPlayer. Every change of status and every new stream title is posted on
 * EventBus as a plain string; the notification follows the status.
 */
public class RadioService extends Service {

    private final IBinder binder = new LocalBinder();
    private ExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    /**
     * Starts as IDLE, so the first playOrPause takes the fresh-start branch; afterwards only
     * setStatus changes it.
     */
    private String status = PlaybackStatus.IDLE;
    /**
     * Null until the first ICY title arrives, and handed to the notification as it is.
     */
    private String currentNasheedName;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "RadioService");
        notificationManager = new MediaNotificationManager(this);
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                // Reads the state after each batch of events rather than the events themselves, so
                // several changes in one batch yield only the last status.
                int state = player.getPlaybackState();
                if (state == Player.STATE_BUFFERING) {
                    setStatus(PlaybackStatus.LOADING);
                } else if (state == Player.STATE_READY) {
                    // READY covers both playing and paused, and playWhenReady tells which; so
                    // pause() from PLAYING ends here as PAUSED.
                    setStatus(player.getPlayWhenReady() ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED);
                } else if (state == Player.STATE_ENDED) {
                    setStatus(PlaybackStatus.STOPPED);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                setStatus(PlaybackStatus.ERROR);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                // One metadata block can hold several entries; only IcyInfo ones carry the stream
                // title.
                for (int i = 0; i < metadata.length(); i++) {
                    if (!(metadata.get(i) instanceof IcyInfo)) {
                        continue;
                    }
                    String title = ((IcyInfo) metadata.get(i)).title;
                    // The title comes with every metadata block: only a change is news.
                    if (title != null && !title.equals(currentNasheedName)) {
                        currentNasheedName = title;
                        EventBus.getDefault().post(title);
                        // The notification is refreshed with the new title only in PLAYING or
                        // PAUSED, the statuses in which setStatus posts it; in other statuses the
                        // title waits for the next such setStatus.
                        if (status.equals(PlaybackStatus.PLAYING) || status.equals(PlaybackStatus.PAUSED)) {
                            notificationManager.startNotify(status, currentNasheedName);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("com.app.nasheedradio.player.ACTION_PAUSE".equals(action)) {
            exoPlayer.pause();
        } else if ("com.app.nasheedradio.player.ACTION_PLAY".equals(action)) {
            exoPlayer.play();
        } else if ("com.app.nasheedradio.player.ACTION_STOP".equals(action)) {
            stop();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated to replay these
        // commands.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        exoPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }

    private void setStatus(String newStatus) {
        // Repeats are dropped, so the notification and EventBus subscribers see each change once;
        // buffering twice in a row posts LOADING only once.
        if (newStatus.equals(status)) {
            return;
        }
        status = newStatus;
        // PLAYING and PAUSED post the notification with the current title; STOPPED and ERROR
        // remove it; LOADING and IDLE leave it as it is.
        if (status.equals(PlaybackStatus.PLAYING) || status.equals(PlaybackStatus.PAUSED)) {
            notificationManager.startNotify(status, currentNasheedName);
        } else if (status.equals(PlaybackStatus.STOPPED) || status.equals(PlaybackStatus.ERROR)) {
            notificationManager.cancelNotify();
        }
        // Posted as a plain string after the notification is updated; subscribers tell it from a
        // title only by its value.
        EventBus.getDefault().post(status);
    }

    /**
     * Playing pauses, paused resumes; from any other status the url starts from the beginning.
     */
    public void playOrPause(String url) {
        // Decides from the cached status, not from the player: while LOADING or after STOPPED or
        // ERROR, the url is loaded afresh and started.
        if (status.equals(PlaybackStatus.PLAYING)) {
            exoPlayer.pause();
        } else if (status.equals(PlaybackStatus.PAUSED)) {
            exoPlayer.play();
        } else {
            exoPlayer.setMediaItem(MediaItem.fromUri(url));
            exoPlayer.prepare();
            exoPlayer.play();
        }
    }

    public void stop() {
        // Sets STOPPED directly, because stop() moves the player to its idle state, which onEvents
        // maps to no status.
        exoPlayer.stop();
        setStatus(PlaybackStatus.STOPPED);
        // Ends the service only when PlaybackStatus.ISAPPDESTROY is set; otherwise it keeps
        // running with the player stopped.
        if (PlaybackStatus.ISAPPDESTROY) {
            stopSelf();
        }
    }

    /**
     * Reposts the current status without a change, so a new subscriber can catch up.
     */
    public void playbackStatusEvent() {
        EventBus.getDefault().post(status);
    }

    public String getStatus() {
        return status;
    }

    /**
     * Asks the player itself, not the cached status.
     */
    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    public int getAudioSessionId() {
        return exoPlayer.getAudioSessionId();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public String getCurrentNasheedName() {
        return currentNasheedName;
    }
}
