/*
 * Rebuilds state after the device finishes booting. On API levels below 26 it asks the application
 * to start its pre-launch service. It then reads the stored reminder id and the optional or
 * mandatory reminder flag from ReminderUtil's preferences and schedules reminder notifications
 * again. The number of reminders depends on where the configured maximum period sits in
 * ReminderUtil.FIBONACCI_ARRAY. Exceptions inside the boot branch are caught, so they do not
 * escape onReceive.
 */
package mobi.quarador.music.standard.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.reminder.ReminderUtil;

/**
 * Receiver that is sensitive to reboots to the device.
 */
public class BootCompletedIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            try {
                // The pre-launch service is started only below API 26; on newer levels this call
                // is skipped.
                if (Build.VERSION.SDK_INT < 26) {
                    ((SysApplication) context.getApplicationContext()).startPreLaunchService();
                }

                // Recreate local reminder notifications after the reboot.
                ReminderUtil reminderUtil = ReminderUtil.getInstance();
                try {
                    int indexDays;
                    // -1 means no reminder id has been stored, which blocks rescheduling further
                    // down.
                    int notifyId = reminderUtil.preferences.getInt("reminder_notification_id", -1);
                    if (reminderUtil.preferences.getBoolean("OPTIONAL_NOTIFICATION", false)) {
                        // The optional flag is checked first, so it wins when both flags are set;
                        // indexOf gives -1 when the configured period is not in the array.
                        indexDays = Arrays.asList(ReminderUtil.FIBONACCI_ARRAY).indexOf(ConfigManager.config.checkVersion.android.optionalMaxPeriod);
                    } else if (reminderUtil.preferences.getBoolean("MANDATORY_NOTIFICATION", false)) {
                        indexDays = Arrays.asList(ReminderUtil.FIBONACCI_ARRAY).indexOf(ConfigManager.config.checkVersion.android.mustMaxPeriod);
                    } else {
                        indexDays = -1;
                    }

                    // Rescheduling needs both values known and the stored id below the index; for
                    // example, notifyId 2 and indexDays 5 give a range of length 3.
                    if (indexDays != -1 && notifyId != -1 && notifyId < indexDays) {
                        // The loop runs indexDays minus notifyId times, and the index passed to
                        // buildNotification and scheduleNotification starts at 0, not at notifyId.
                        for (int i = 0, size = Arrays.copyOfRange(ReminderUtil.FIBONACCI_ARRAY, notifyId, indexDays).length; i < size; i++) {
                            // The type string is read from preferences again:
                            // "OPTIONAL_NOTIFICATION" if that flag is set, otherwise
                            // "MANDATORY_NOTIFICATION".
                            ReminderUtil.scheduleNotification(ReminderUtil.buildNotification(i, reminderUtil.preferences.getBoolean("OPTIONAL_NOTIFICATION", false) ? "OPTIONAL_NOTIFICATION" : "MANDATORY_NOTIFICATION", context),
                                    i, context);
                        }
                    }
                } catch (Exception e) {
                    // Reminder errors are logged here, so they do not reach the outer catch, which
                    // discards them without output.
                    Log.e("ReminderUtil", "addNotify Exception e = " + e);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
