/*
 * Builds and posts RadioService's foreground media notification, with a play or pause button, a
 * stop button and a tap target that opens RadioActivity. The constructor caches the service, its
 * resources and the app name. startNotify then routes each button back to RadioService by action
 * string, attaches the service's media session token and puts the service in the foreground, which
 * cancelNotify undoes.
 */
package com.app.nasheedradio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.app.nasheedradio.R;
import com.app.nasheedradio.activity.RadioActivity;

public class MediaNotificationManager  {

    public static final int NOTIFICATION_ID = 100;
    public RadioService radioService;
    public NotificationManagerCompat notificationManager;
    public Resources resources;
    public String appName;

    public MediaNotificationManager(RadioService service) {
        radioService = service;
        resources = radioService.getResources();
        appName = resources.getString(R.string.app_name);
        notificationManager = NotificationManagerCompat.from(radioService);

    }



    public void cancelNotify() {
        radioService.stopForeground(true);
    }

    /**
     * Expects a PlaybackStatus constant: PAUSED shows a play button, and any other status shows
     * pause.
     */
    public void startNotify(String playbackStatus, String songTitle) {

        Intent playPauseIntent = new Intent(radioService, RadioService.class);
        PendingIntent pendingIntent;
        playPauseIntent.setAction("com.app.nasheedradio.player.ACTION_PAUSE");
        // Request codes 1, 2, 3 and 0 give each PendingIntent built here its own identity.
        pendingIntent = PendingIntent.getService(radioService, 1, playPauseIntent, 0);

        int icon = R.drawable.ic_pause_white;
        // The same Intent object is reused here: its action is switched to ACTION_PLAY and wrapped
        // again under request code 2, replacing the pause PendingIntent built above.
        if (playbackStatus.equals(PlaybackStatus.PAUSED)) {
            icon = R.drawable.ic_play_white;
            playPauseIntent.setAction("com.app.nasheedradio.player.ACTION_PLAY");
            pendingIntent = PendingIntent.getService(radioService, 2, playPauseIntent, 0);
        }


        Intent cancelIntent = new Intent(radioService, RadioService.class);
        cancelIntent.setAction("com.app.nasheedradio.player.ACTION_STOP");
        // Serves as the stop button, the swipe-away delete intent and the media style cancel
        // button, so each of them sends ACTION_STOP to the service.
        final PendingIntent exitIntent = PendingIntent.getService(radioService, 3, cancelIntent, 0);





        final Intent launchApp = new Intent(radioService, RadioActivity.class);
        launchApp.setAction(Intent.ACTION_MAIN);
        launchApp.addCategory(Intent.CATEGORY_LAUNCHER);
        final PendingIntent activityIntent = PendingIntent.getActivity(radioService, 0, launchApp, 0);

        notificationManager.cancel(NOTIFICATION_ID);



        // Channels exist only from Android O, where a notification needs its channel created
        // first; the builder below uses this same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "NASHEEDRADIO.NOTIFICATION_CHANNEL";
            final String channelName = "NASHEEDRADIO";
            final NotificationManager notificationManager = (NotificationManager) radioService.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chan);

        }

        int smallIcon;

        // Picks the white or black logo by platform level, and the same drawable is decoded as the
        // large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.radio_nasheed_original_w;
        } else {
            smallIcon = R.drawable.radio_nasheed_original_b;
        }
        final Bitmap bitmap = BitmapFactory.decodeResource(resources, smallIcon);

        // The indexes in setShowActionsInCompactView follow the addAction order: 0 is play or
        // pause and 1 is stop, so reordering those calls changes the compact view.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(radioService, "NASHEEDRADIO.NOTIFICATION_CHANNEL")
                .setAutoCancel(false)
                .setContentTitle(appName)
                .setContentText(songTitle)
                .setLargeIcon(bitmap)
                .setContentIntent(activityIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(smallIcon)
                .addAction(icon, "pause", pendingIntent)
                .setDeleteIntent(exitIntent)
                .addAction(R.drawable.ic_baseline_close_24, "stop", exitIntent)

                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(radioService.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(exitIntent));

        // Uses the same NOTIFICATION_ID as the cancel call above, so each startNotify replaces the
        // previous notification.
        radioService.startForeground(NOTIFICATION_ID, mBuilder.build());



    }

}
