/*
 * Registers the content notification channel on Android 8.0 and later, where notifications must
 * name a channel; on older versions it does nothing. The channel id and visible name come from
 * string resources, and the channel uses default importance with lights and vibration enabled.
 */
package mobi.quarador.music.standard.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import quarador.android.a878.R;

public final class ContentChannelHelper {

    public static void createContentChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = context.getString(R.string.contentChannelNotify);
            String channelName = context.getString(R.string.SettingPushNotiMessage);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            // Creating a channel whose id already exists updates its name rather than adding a
            // second channel, so repeated calls do not pile up.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
