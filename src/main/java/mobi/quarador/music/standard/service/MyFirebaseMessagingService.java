/*
 * Handles incoming push messages and turns those sent from the app's own project into
 * notifications. Every message is logged to analytics first. A message whose sender equals
 * Google_Project_Number sets the launcher badge to 1, and if notifications are switched on
 * globally it posts a notification. A "meta" entry takes precedence: its JSON title, context and
 * deeplink build a notification that opens SplashActivity. Only when "meta" is absent is
 * "noti_msg" passed to handleNotificationMessage, which builds a notification that opens
 * MainActivity. Both paths post under NOTIFICATION_ID, so a newer notification replaces the one
 * already shown, and both use createLargeIcon.
 */
package mobi.quarador.music.standard.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evtelin.Property;

import quarador.android.a878.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ContentChannelHelper;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.reminder.SplashActivity;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        Map<String, String> stringStringMap;
        // Only String values are in the data map, and reserved keys ("google.*", "gcm.*", "from",
        // "message_type", "collapse_key") are left out, so payload keys with those names never
        // reach the lookups below.
        stringStringMap = remoteMessage.getData();
        final String senderId = remoteMessage.getFrom();
        final String getTo = remoteMessage.getTo();
        new StringBuilder("From: ").append(senderId).append(", extras: ").append(stringStringMap).append(", getTo: ").append(getTo);
        Property property = new Property();
        property.addProperty("senderId", senderId);
        property.addProperty("getTo", getTo);
        // This event is logged for every message, before the sender check, so messages from other
        // senders are counted too.
        SysApplication.getInstance().analyticsClient.logEvent("SystemNotificationRCV", property, true);
        // The comparison is against the project number string resource. A null sender does not
        // match and skips all notification handling.
        if (this.getString(R.string.Google_Project_Number).equals(senderId)) {
            // The badge is set to a fixed count of 1, not incremented, so several messages still
            // show 1.
            ShortcutBadger.applyCount(getApplicationContext(), 1);
            new StringBuilder("switchAllNotification = ").append(SysApplication.switchAllNotification);

            if (SysApplication.switchAllNotification) {


                String id = stringStringMap.get("id");
                String meta = stringStringMap.get("meta");

                // When "meta" is present but empty, the method returns at the end of this block
                // without posting anything and without falling back to "noti_msg".
                if (meta != null) {
                    if (!TextUtils.isEmpty(meta)) {
                        String title = "";
                        String content = "";
                        String deepLink = "";
                        Property notifyProperty = new Property();
                        // If parsing fails, title, content and deepLink stay empty, and a
                        // notification is still posted with blank text.
                        try {
                            Object parsed = new JSONParser().parse(meta);
                            // JSON that parses to an array or a scalar is skipped here, leaving
                            // every field empty.
                            if (parsed instanceof JSONObject) {
                                JSONObject metaObject = (JSONObject) parsed;
                                if (metaObject.containsKey("title")) {
                                    // String.valueOf turns a JSON null into the text "null", so a
                                    // key that is present with a null value shows "null" as the
                                    // title.
                                    title = TextFormatter.unescapeUnicode(String.valueOf(metaObject.get("title")));
                                }
                                if (metaObject.containsKey("context")) {
                                    content = TextFormatter.unescapeUnicode(String.valueOf(metaObject.get("context")));
                                }
                                if (metaObject.containsKey("deeplink")) {
                                    deepLink = String.valueOf(metaObject.get("deeplink"));
                                }
                            }
                        } catch (ParseException e) {
                            Log.e("MessagingService", "ParseException ==" + e);
                        } catch (Exception e) {
                            Log.e("MessagingService", "Exception ==" + e);
                        }

                        Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                        splashIntent.setAction("NOTIFICATION");
                        // Extras and analytics properties are added only for non-empty values, so
                        // SplashActivity sees a missing extra rather than an empty string.
                        if (!TextUtils.isEmpty(id)) {
                            splashIntent.putExtra("MESSAGE_ID", id);
                            notifyProperty.addProperty("messageid", id);
                        }
                        if (!TextUtils.isEmpty(deepLink)) {
                            splashIntent.putExtra("DEEP_LINK_SCHEME", deepLink);
                            notifyProperty.addProperty("deeplink", deepLink);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            splashIntent.putExtra("CONTEXT", content);
                            notifyProperty.addProperty("context", content);
                        }
                        // The request code is the current time truncated to int. With flags 0, a
                        // matching earlier PendingIntent would be reused with its old extras, so a
                        // distinct code lets each notification carry its own id, deeplink and
                        // context.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                                (int) System.currentTimeMillis(), splashIntent, 0);
                        // The channel is created before the builder names it; on Android 8 and
                        // later a notification posted to a missing channel is not shown.
                        ContentChannelHelper.createContentChannel(getApplicationContext());
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                                getApplicationContext().getString(R.string.contentChannelNotify));
                        NotificationCompat.Builder styledBuilder = builder.setContentTitle(title).setContentText(content)
                                .setSmallIcon(R.drawable.push_icon).setDefaults(Notification.DEFAULT_ALL);
                        styledBuilder.setContentIntent(contentIntent);
                        styledBuilder.setLargeIcon(this.createLargeIcon());
                        styledBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content)).setAutoCancel(true);
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                                .notify(NOTIFICATION_ID, builder.build());
                        // Only the properties that were actually found are logged, so an empty
                        // meta object logs an event with no properties.
                        SysApplication.getInstance().analyticsClient.logEvent("NotificationRCV", notifyProperty, true);
                    }
                    return;
                }

                String notiMsg = stringStringMap.get("noti_msg");

                if (notiMsg != null) {
                    this.handleNotificationMessage(notiMsg);
                }
            }
        }
    }


    /**
     * Decodes gcm_icon and scales it to half the platform's large-icon size, with filtering off.
     * getDimension returns pixels, and the int cast and halving both truncate: a 128.0 px height
     * becomes 64 px, and 127 px becomes 63 px.
     */
    private Bitmap createLargeIcon() {
        int width;
        int height;
        Bitmap origin = BitmapFactory.decodeResource(getResources(), R.drawable.gcm_icon);
        Resources resources = getResources();
        height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        return Bitmap.createScaledBitmap(origin,  width / 2, height / 2, false);
    }


    /**
     * This ID is shared by both notification paths, so each new notification replaces whichever
     * one was posted last.
     */
    private static int NOTIFICATION_ID = 1000;
    /**
     * Parses "noti_msg" as a JSON object of title, subtitle and function, then posts a
     * high-priority notification whose tap target depends on function.
     */
    private void handleNotificationMessage(final String notiMessage) {
        if (TextUtils.isEmpty(notiMessage)) {
            return;
        }

        String title = "";
        String subtitle = "";
        String function = "";
        try {
            JSONParser parser = new JSONParser();
            Map json = new HashMap();
            // A JSON array fails the Map cast, and a non-string value for a matched key fails the
            // String cast. The catch below handles both, and any keys not yet visited keep their
            // empty defaults.
            json.putAll((Map) parser.parse(notiMessage));
            Set entry_set = json.keySet();
            for (Object o : entry_set) {
                String key = (String) o;
                // Keys match regardless of case. If both "Title" and "title" are present,
                // whichever the HashMap visits last wins.
                if ("function".equalsIgnoreCase(key)) {
                    function = (String) json.get(key);
                } else if ("title".equalsIgnoreCase(key)) {
                    title = (String) json.get(key);
                    title = TextFormatter.unescapeUnicode(title);
                } else if ("subtitle".equalsIgnoreCase(key)) {
                    subtitle = (String) json.get(key);
                    subtitle = TextFormatter.unescapeUnicode(subtitle);
                }
            }
        } catch (ParseException e) {
            Log.e("MessagingService", "doGCMFromNotiMsg ParseException ==" + e);
        } catch (Exception e) {
            Log.e("MessagingService", "doGCMFromNotiMsg Exception ==" + e);
        }


        ContentChannelHelper.createContentChannel(getApplicationContext());

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), this.getApplicationContext().getString(R.string.contentChannelNotify))
                .setContentTitle(title)
                .setContentText(subtitle)
                .setSmallIcon(R.drawable.push_icon)
                .setDefaults(Notification.DEFAULT_ALL);
        // Only this path raises the priority; the meta path keeps the builder's default priority.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setLargeIcon(this.createLargeIcon());

        NotificationCompat.Builder b = notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle));
        b.setAutoCancel(true);
        Intent notifyIntent = new Intent(this, MainActivity.class);
        // Only "playlist" and "notzz" are forwarded as gcmFunction. Any other value, including an
        // empty one after a parse failure, sends the user to the menu instead.
        switch (function) {
            case "playlist":
                notifyIntent.putExtra("gcmFunction", function);
                break;
            case "notzz":
                notifyIntent.putExtra("gcmFunction", function);
                break;
            default:
                notifyIntent.putExtra("mainToMenu", true);
                break;
        }
        notifyIntent.setAction("mobi.quarador.music.standard.GCMFORNOTIFICATION");
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and overwrites
            // its extras, so an older notification from this path that is still pending now opens
            // with the newest function.
            b.setContentIntent(PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, b.build());
        } catch (SecurityException e) {
            Log.e("MessagingService", "SecurityException - e: " + e);
        } catch (Exception e) {
            Log.e("MessagingService", "Exception- e: " + e);
        }

        // The event is logged even if notify threw and was caught above, so it counts handled
        // messages rather than notifications actually shown.
        SysApplication.getInstance().analyticsClient.logEvent("NotificationRCV", null, true);

    }

}
