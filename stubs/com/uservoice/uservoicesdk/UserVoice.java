// Stand-in for the UserVoice Android SDK in this build: messages are kept in memory and logged, nothing is sent.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserVoice {

    private static Config config;
    private static final List<Map<String, String>> sentMessages = new ArrayList<>();

    private UserVoice() {
    }

    /** Starts a session for this site; the site is also stored under "site" in the "uv_site" preferences. */
    public static synchronized void init(Config config, Context context) {
        UserVoice.config = config;
        context.getSharedPreferences("uv_site", Context.MODE_PRIVATE).edit().putString("site", config.getSite()).commit();
    }

    public static synchronized Config getConfig() {
        return config;
    }

    /** Keeps a message from the contact screen with the session's custom fields. */
    public static synchronized void sendMessage(String email, String text) {
        Map<String, String> message = new HashMap<>();
        if (config != null) {
            message.putAll(config.getCustomFields());
            message.put("site", config.getSite());
        }
        message.put("email", email);
        message.put("text", text);
        sentMessages.add(message);
        Log.i("UserVoice", "message kept (not sent): " + message);
    }

    public static synchronized List<Map<String, String>> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }
}
