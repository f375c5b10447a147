/*
 * Starts the push service, boot and close-app broadcasts, and reminder alarms the way the system
 * would deliver them, then checks the effects through Robolectric shadows. The effects checked are
 * the notifications posted, the intent a notification opens, the alarms scheduled and whether an
 * open activity finished. Each delivery is followed by idling the main looper so queued work has
 * run before the assertions.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.service.MyFirebaseMessagingService;
import mobi.quarador.music.standard.util.reminder.ReminderUtil;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs SVC-*: push, receivers and alarms, started the way the system starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundJobsTest extends JobsBase {
  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  /** SVC-1: a push from the known sender posts a notification that opens the splash. */
  @Test
  public void pushFromKnownSenderPostsNotification() {
    // The push arrives as a service start intent: "from" carries the sender the service accepts,
    // and "meta" carries JSON with title, context and deeplink.
    Intent push = new Intent(app(), MyFirebaseMessagingService.class)
        .putExtra("from", "123456789012")
        .putExtra("id", "m1")
        .putExtra("meta", "{\"title\":\"Hello\",\"context\":\"New song\",\"deeplink\":\"x://feed\"}");
    Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager manager =
        (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    List<Notification> posted = shadowOf(manager).getAllNotifications();
    assertEquals(1, posted.size());
    // Reads the intent wrapped inside the notification's PendingIntent, which is the intent the
    // splash would receive.
    Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
    assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("NOTIFICATION", open.getAction());
    assertEquals("x://feed", open.getStringExtra("DEEP_LINK_SCHEME"));
  }

  /** SVC-1: a push from another sender is dropped. */
  @Test
  public void pushFromOtherSenderIsDropped() {
    Intent push = new Intent(app(), MyFirebaseMessagingService.class)
        .putExtra("from", "999").putExtra("meta", "{\"title\":\"Hi\"}");
    // The "from" value differs from the accepted sender, so nothing may be posted.
    Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    NotificationManager manager =
        (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
  }

  /** SVC-10, SVC-11: after a reboot the update reminders are rescheduled, and one fires a notification. */
  @Test
  public void rebootRestoresRemindersThatNotify() throws Exception {
    // Reminders are switched on and the stored reminder id is set to 1 before the boot broadcast,
    // which is when the rescheduling reads them.
    ReminderUtil.getInstance().preferences.edit()
        .putBoolean("OPTIONAL_NOTIFICATION", true).putInt("reminder_notification_id", 1).commit();
    // setPackage makes the broadcast explicit, so this app's own receiver gets it.
    app().sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED")
        .setPackage(app().getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
    AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
    // optional_max_period 8 is the fifth day count (index 4): ids 1..3 are left, three alarms.
    assertEquals(3, scheduled.size());
    // Sending the first alarm's PendingIntent directly stands in for the alarm going off.
    scheduled.get(0).operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager manager =
        (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(manager).getAllNotifications().size());
  }

  /** SVC-13: a CLOSEAPP broadcast for this package closes the open screen. */
  @Test
  public void closeAppBroadcastClosesScreen() {
    AppStart.noPlayServices();
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The packageName extra equals this app's own package, which is the case that closes the
    // screen.
    app().sendBroadcast(new Intent("mobi.quarador.music.standard.CLOSEAPP")
        .setPackage(app().getPackageName()).putExtra("packageName", app().getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(splash.isFinishing());
  }
}
