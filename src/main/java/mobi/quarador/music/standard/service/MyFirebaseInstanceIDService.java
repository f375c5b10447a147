/*
 * Handles each refresh of the FCM token: it sends the previous and the new token to analytics,
 * stores the new token as the last one known, and syncs channels again for the current user id.
 */
package mobi.quarador.music.standard.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evtelin.Property;

import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.application.SysApplication;

public class MyFirebaseInstanceIDService  extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        new StringBuilder("FCM token: ").append(token).append(", userId: ").append(SysApplication.userId);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The old token is read before the write below, so the analytics event carries the
        // previous value. It is "" on the first refresh.
        String lastToken = myPrefs.getString("FCM_LAST_TOKEN", "");

        Property property = new Property().addProperty("original", lastToken).addProperty("new", token);

        SysApplication application = SysApplication.getInstance();
        application.analyticsClient.trackEvent("SystemPushTokenRefresh", property, true);

        // apply stores the token in the background without blocking this callback, and the next
        // refresh reads it as the previous token.
        myPrefs.edit().putString("FCM_LAST_TOKEN", token).apply();

        ChannelSync.syncChannels(SysApplication.userId);
    }
}
