/*
 * Tears the app down in response to a broadcast. The notification is cancelled before the service
 * stops, and the activities are finished last, through whichever activity SysApplication holds as
 * current.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;

/**
 * Closes the app on a CLOSEAPP broadcast naming this package (the notification's power button, a
 * finished direct sticker share): the music stops, its notification goes and the screens close.
 */
public class CloseAppBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CLOSE_APP = "mobi.quarador.music.standard.CLOSEAPP";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or different packageName extra also fails this check, so the same action sent
        // for another package leaves this app running.
        if (!ACTION_CLOSE_APP.equals(intent.getAction())
                || !context.getPackageName().equals(intent.getStringExtra("packageName"))) {
            return;
        }
        MusicNotificationManager.getInstance().cancel();
        context.stopService(new Intent(context, MusicService.class));
        Activity activity = SysApplication.getInstance().currentActivity;
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
