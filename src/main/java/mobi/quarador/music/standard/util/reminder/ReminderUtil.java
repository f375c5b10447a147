/*
 * Drives update reminders. A singleton holds the app's shared preferences, builds and schedules
 * local notifications at Fibonacci-day delays, shows the optional update dialog, opens the store
 * page and posts the SignalEvent that lets the splash screen move on. The optional path runs
 * through optionalDialog, whose buttons hand off to DismissClickListener and
 * StoreLinkClickListener. SplashActivity drives the mandatory path itself with the same
 * scheduleNotification and buildNotification helpers. The OPTIONAL_NOTIFICATION and
 * MANDATORY_NOTIFICATION preference flags are shared with it, so each series is scheduled once
 * until the other kind resets its flag.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import quarador.android.a878.R;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.SignalEvent;
import mobi.quarador.music.standard.util.ContentChannelHelper;

import org.greenrobot.eventbus.EventBus;

public final class ReminderUtil {
    /**
     * Read when the class initialises, because instance is created eagerly; SysApplication and its
     * preferenceHelper must already exist on first use of ReminderUtil.
     */
    public SharedPreferences preferences = SysApplication.getInstance().preferenceHelper.preferences;
    private static ReminderUtil instance = new ReminderUtil();
    public static ReminderUtil getInstance() { return instance; }

    /**
     * Delays in days between now and each reminder. The index doubles as the notification id and
     * alarm request code, so id 4 fires 8 days after scheduling.
     */
    public static final Integer[] FIBONACCI_ARRAY = { 1, 2, 3, 5, 8, 13, 21, 34, 55 };
    public static final int FIBONACCI_LENGTH = FIBONACCI_ARRAY.length;

    static void scheduleLater() {
        postReminderEvent();
    }

    /**
     * SplashActivity subscribes to SignalEvent on the main thread and, on receipt, goes on to
     * MainActivity or the intro video.
     */
    static void postReminderEvent() {
        EventBus.getDefault().post(new SignalEvent());
    }

    /**
     * Kept static so SplashActivity.onDestroy can close the optional dialog and drop the
     * reference; the mandatory dialog is never stored here.
     */
    public static AlertDialog dialog = null;

    final void optionalDialog(Activity currentActivity) {

        // isDestroyed exists only from API 17, hence the version guard; showing a dialog on a
        // destroyed or finishing activity would fail, so nothing is scheduled or shown then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                currentActivity.isDestroyed()) {
            return;
        }

        if(currentActivity.isFinishing()) {
            return;
        }

        // schedule optional Notification
        boolean optionBoolean = SysApplication.getInstance().preferenceHelper.preferences.getBoolean("OPTIONAL_NOTIFICATION", false);
        if(!optionBoolean) {
            // Schedules ids from 0 upward and stops after the one whose delay equals
            // optionalMaxPeriod. With a value of 5, ids 0 to 3 fire at 1, 2, 3 and 5 days; with no
            // match, all nine are scheduled.
            for (int id = 0; id < FIBONACCI_LENGTH; id++) {
                scheduleNotification(buildNotification(id, "OPTIONAL_NOTIFICATION", currentActivity), id, currentActivity);
                if(FIBONACCI_ARRAY[id].equals(ConfigManager.config.checkVersion.android.optionalMaxPeriod)) {
                    new StringBuilder("break - OPTION -- ConfigManager.config.getCheckVersion().getAndroid().getOptionalMaxPeriod() = ").append(ConfigManager.config.checkVersion.android.optionalMaxPeriod).toString();
                    break;
                }
            }
            // commit writes synchronously. Clearing the mandatory flag lets a later mandatory
            // check schedule its own series again.
            preferences.edit().putBoolean("OPTIONAL_NOTIFICATION", true).putBoolean("MANDATORY_NOTIFICATION", false).commit();
        }

        try {
            // Not cancelable, so the user must pick Later (DismissClickListener) or Update
            // (StoreLinkClickListener); any failure while building or showing it is only logged.
            dialog = new AlertDialog.Builder(currentActivity).setCancelable(false).setTitle(currentActivity.getString(R. string. reminder_optional_dialog_title)).setMessage(currentActivity.getString(R. string. reminder_optional_dialog_message)).setNegativeButton(currentActivity.getString(R. string. reminder_optional_dialog_btn_later), new DismissClickListener(this)).setPositiveButton(currentActivity.getString(R. string. reminder_optional_dialog_btn_ok), new StoreLinkClickListener(this, currentActivity)).create();
            dialog.show();
        } catch (Exception e) {
            Log.e("ReminderUtil", "optionalDialog Exception e = " + e);
        }
    }
    /************** LOCAL NOTIFICATION **************/
    /********************************************/
    public static void scheduleNotification(Notification notification, int id, Context ctx) {
        new StringBuilder("scheduleNotification fib[").append(id).append("] = ").append(FIBONACCI_ARRAY[id]).toString();
        Intent notificationIntent = new Intent(ctx, ReminderNotification.class);

        new StringBuilder("SystemClock.elapsedRealtime() = ").append(SystemClock.elapsedRealtime()).toString();
        // Elapsed-realtime clock, unaffected by wall-clock changes. For id 2 the delay is 3 *
        // INTERVAL_DAY, three days from now; the Integer is unboxed and multiplied as a long.
        long futureInMillis = SystemClock.elapsedRealtime() + FIBONACCI_ARRAY[id] * AlarmManager.INTERVAL_DAY;

        new StringBuilder("SystemClock.elapsedRealtime() = ").append(SystemClock.elapsedRealtime()).toString();

        new StringBuilder("(AlarmManager.INTERVAL_DAY * FIBONACCI_ARRAY[id]) = ").append(AlarmManager.INTERVAL_DAY * FIBONACCI_ARRAY[id]).toString();

        notificationIntent.putExtra("reminder_notification_id", id);
        notificationIntent.putExtra("reminder_notification", notification);
        // Optional and mandatory reminders use the same ids 0 to 8 and the same receiver.
        // FLAG_UPDATE_CURRENT plus set() on an equal PendingIntent replaces the earlier alarm for
        // that id instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; a due alarm is delivered when the device next
        // wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pendingIntent);
    }

    public static Notification buildNotification(int id, String str, Context ctx) {
        Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gcm_icon);
        Resources res = ctx.getResources();
        // The large icon is scaled to half the platform's large-icon size in each dimension.
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height)/2;
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width)/2;
        Bitmap largeIcon = Bitmap.createScaledBitmap(icon, width, height, false);
        Class homeActivity = null;
        String contentText = "";
        // Only the exact string "MANDATORY_NOTIFICATION" opens SplashActivity with the mandatory
        // banner; any other value opens MainActivity with the optional banner.
        if (str.equals("MANDATORY_NOTIFICATION")) {
            homeActivity = SplashActivity.class;
            contentText = ctx.getString(R.string.reminder_mandatory_banner);
        } else {
            homeActivity = MainActivity.class;
            contentText = ctx.getString(R.string.reminder_optional_banner);
        }
        ContentChannelHelper.createContentChannel(ctx);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.contentChannelNotify));
        mBuilder.setAutoCancel(true);
        NotificationCompat.Builder mBuilderTmp = mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilderTmp = mBuilderTmp.setContentTitle(ctx.getString(R.string.app_name)).setContentText(contentText).setSmallIcon(R.drawable.push_icon);
        mBuilderTmp.setLargeIcon(largeIcon);
        // Using id as the request code keeps one content intent per reminder. Both kinds carry the
        // OPTIONAL_NOTIFICATION action and extra; CLEAR_TOP reuses an existing instance of the
        // target in the task.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(ctx, id, new Intent(ctx, homeActivity). setAction("OPTIONAL_NOTIFICATION").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OPTIONAL_NOTIFICATION", "OPTIONAL_NOTIFICATION"), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilderTmp.setContentIntent(notificationPendingIntent);
        Notification notification = mBuilderTmp.build();
        return notification;
    }

    static void openStoreLink(Activity activity) {
        new StringBuilder("google play link = ").append(activity.getString(R.string.store_link)).append(activity.getPackageName()).toString();
        // The URI is the store_link string with the package name appended directly.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.store_link) + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The calling activity closes after the store is launched in a new task.
        activity.finish();
    }
}
