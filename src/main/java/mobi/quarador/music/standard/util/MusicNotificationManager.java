/*
 * Builds and shows the ongoing player notification, whose custom RemoteViews carry play/pause,
 * next, previous and power buttons. The singleton's constructor creates the shared views and
 * builder and, on Android 8.0+, a quiet low-importance channel. showBackgroundNotification gets
 * the NotificationManager, wires the buttons to MusicService actions and a close-app broadcast,
 * and posts notification id 1. setPlayIcon edits the views, refresh reposts them, and cancel
 * removes the notification. Builder and views are static, so every change is picked up on the next
 * refresh.
 */
package mobi.quarador.music.standard.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class MusicNotificationManager {
    /**
     * Created eagerly when the class loads, so SysApplication must already be initialised the
     * first time this class is touched.
     */
    private static MusicNotificationManager INSTANCE = new MusicNotificationManager();

    /**
     * Non-null only between showBackgroundNotification and cancel; refresh and cancel treat it,
     * along with visible, as the shown state.
     */
    public NotificationManager manager;

    public boolean visible;

    /**
     * Static and reassigned by every constructor call, since the constructor is public; all
     * getInstance() users share the same builder.
     */
    public static NotificationCompat.Builder notificationBuilder;

    /**
     * Every button intent and icon change is set on this one views object, and refresh attaches it
     * to each built notification.
     */
    public static RemoteViews remoteViews;

    public static MusicNotificationManager getInstance() {
        return INSTANCE;
    }

    public MusicNotificationManager() {
        remoteViews = new RemoteViews(SysApplication.getInstance().getPackageName(), R.layout.notification_layout);
        Context context = SysApplication.getAppContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = context.getString(R.string.musicChannelNotify);
            String channelName = context.getString(R.string.SettingPushNotiControl);
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            // LOW importance plays no sound, and lights and vibration are also off, so the reposts
            // made on each refresh stay quiet.
            notificationChannel.setVibrationPattern(null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // The builder uses the same channel id string as the channel above; on Android 8.0+ a
        // notification without a registered channel is not shown.
        notificationBuilder = new NotificationCompat.Builder(SysApplication.getAppContext(), SysApplication.getAppContext().getString(R.string.musicChannelNotify));
    }

    /**
     * Shows the player notification once the last screen of the app is gone, so the music can
     * still be controlled.
     */
    public void showBackgroundNotification() {
        manager = (NotificationManager) SysApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A small icon is required for the system to post the notification.
        notificationBuilder.setSmallIcon(R.drawable.noti_play);
        visible = true;
        // Buttons are bound before refresh so the posted views already carry their click intents;
        // visible is set first because refresh does nothing without it.
        bindActions();
        refresh();
    }

    /**
     * Does nothing if never shown; otherwise removes id 1, the id refresh posts under, and resets
     * both flags.
     */
    public void cancel() {
        if (manager != null) {
            manager.cancel(1);
            manager = null;
            visible = false;
        }
    }

    // helpers
    public static void setPlayIcon(String ctrl) {
        // "play" shows the play icon and marks the view model as not playing; any other value,
        // null included, shows pause and marks it playing. The change reaches the screen only on
        // the next refresh().
        SysApplication.getInstance().playMusicViewModel.setPlaying(!("play".equals(ctrl)));
        remoteViews.setInt(R.id.notifyNormalPlay, "setImageResource", "play".equals(ctrl) ? R.drawable.noti_play : R.drawable.noti_pause);
    }


    /**
     * All four PendingIntents share request code 0 but stay distinct, because intents with
     * different actions do not match. FLAG_UPDATE_CURRENT refreshes the extras of an existing one,
     * such as the package name on the close intent.
     */
    public static void bindActions() {
        SysApplication.getInstance();
        Intent intentPlay = new Intent(SysApplication.getInstance().getApplicationContext(), MusicService.class);
        intentPlay.setAction("mobi.quarador.music.standard.CHANGE_PLAY");
        PendingIntent pendingIntentPlay = PendingIntent.getService(SysApplication.getInstance().getApplicationContext(), 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notifyNormalPlay, pendingIntentPlay);

        Intent intentNext = new Intent(SysApplication.getInstance().getApplicationContext(), MusicService.class);
        intentNext.setAction("mobi.quarador.music.standard.CHANGE_NEXT");
        PendingIntent pendingIntentNext = PendingIntent.getService(SysApplication.getInstance().getApplicationContext(), 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notifyNormalNext, pendingIntentNext);

        Intent intentPrevious = new Intent(SysApplication.getInstance().getApplicationContext(), MusicService.class);
        intentPrevious.setAction("mobi.quarador.music.standard.CHANGE_PREVIOUS");
        PendingIntent pendingIntentPrevious = PendingIntent.getService(SysApplication.getInstance().getApplicationContext(), 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notifyNormalPrevious, pendingIntentPrevious);

        Intent intentCloseApp = new Intent(SysApplication.getInstance().getApplicationContext(), CloseAppBroadcastReceiver.class);
        intentCloseApp.setAction("mobi.quarador.music.standard.CLOSEAPP");
        intentCloseApp.putExtra("packageName", SysApplication.getInstance().getPackageName());
        PendingIntent pendingIntentCloseApp = PendingIntent.getBroadcast(SysApplication.getInstance().getApplicationContext(), 0, intentCloseApp, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notifyNormalPower, pendingIntentCloseApp);

        // An analytics event named "ComeFromChannel" is logged each time the buttons are bound.
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("ComeFromChannel", "");
        SysApplication.getInstance();
    }

    /**
     * Updates the currently displayed notification.
     */
    @SuppressLint("NewApi")
    public void refresh() {
        // Builds a new Notification, swaps in the shared RemoteViews as its content view and posts
        // it under id 1, replacing the one on screen.
        if (visible && manager != null) {

            Notification notification = notificationBuilder.build();
            notification.contentView = remoteViews;
            manager.notify(1, notification);
        }
    }

}
