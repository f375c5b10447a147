/*
 * Posts the Notification carried in the alarm's intent under the intent's id, then stores that id
 * in ReminderUtil's preferences. An intent without a notification is ignored and records nothing.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires when a reminder alarm set by ReminderUtil.scheduleNotification goes off: posts the
 * notification it carries and stores its slot id, which BootCompletedIntentReceiver reads to
 * reschedule the remaining slots after a reboot.
 */
public class ReminderNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0, so such notifications share id 0 and replace one another.
        int id = intent.getIntExtra("reminder_notification_id", 0);
        Notification notification = intent.getParcelableExtra("reminder_notification");
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        // apply writes in the background, so onReceive can return quickly.
        ReminderUtil.getInstance().preferences.edit().putInt("reminder_notification_id", id).apply();
    }
}
