/*
 * Decides whether a comment or fan feed post is allowed under the config's rate rules, and keeps
 * the history that decision needs. canSend reads the stored comment list and takes the longer of
 * waitTime and the same-text rule. When refused, it shows a dialog and disables the buttons for
 * that long. recordSent must be called after each comment actually goes out, or the rules never
 * see it. canPost converts stored upload times into the same {"t": ...} shape so waitTime serves
 * both.
 */
package mobi.quarador.music.standard.util.sticker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quarador.android.a878.R;

import mobi.quarador.music.config.CommentIntervalConfig;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.config.ContentLimitConfig;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.DialogUtil;

/**
 * The cool-down rules of the config for comments (and the stickers sent as comments) and for fan
 * feed posts. Each rule is in seconds: a wait after the last one, at most contentLimit within
 * contentLimitCoolingTime, and for comments no repeat of the same text within sameContentTime.
 * What was sent is kept in the preferences, so the rules hold across restarts.
 */
public final class StickerManager {

    /**
     * Preference key of a JSON array of {"t": millis, "c": text} objects, oldest first, written by
     * recordSent.
     */
    private static final String COMMENTS = "COMMENT_SENT";
    /**
     * Preference key of a JSON array of plain millisecond times, read by getFanFeedUploads.
     */
    private static final String UPLOADS = "FANFEED_UPLOAD";
    private static StickerManager instance;

    private final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    private StickerManager() {
        preferences = SysApplication.getInstance().preferenceHelper.preferences;
        editor = preferences.edit();
    }

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * Whether a comment with this text may be sent now. If not, a dialog says so and the send
     * controls are disabled until the wait is over.
     */
    public boolean canSend(String content, Activity activity, EditText editText, View articonButton, View sendButton) {
        // With no config, or no commentInterval section, every rule is off.
        CommentIntervalConfig config = ConfigManager.config == null ? null : ConfigManager.config.commentInterval;
        if (config == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        JSONArray sent = readArray(COMMENTS);
        // Each limit is an Integer that may be null, which turns that rule off inside waitTime.
        long wait = waitTime(sent, now, config.coolDownTime, config.contentLimit, config.contentLimitCoolingTime);
        if (config.sameContentTime != null && content != null) {
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.optJSONObject(i);
                if (item != null && content.equals(item.optString("c"))) {
                    // Only matching texts extend the wait. With sameContentTime 60 and the same
                    // text sent at t, it may go again at t + 60000 ms, and the longest of all
                    // waits wins.
                    wait = Math.max(wait, item.optLong("t") + config.sameContentTime * 1000L - now);
                }
            }
        }
        if (wait <= 0) {
            return true;
        }
        DialogUtil.showConfirmDialog(activity, activity.getString(R.string.cool_down_wording_comment),
                activity.getString(R.string.ok), null);
        for (View view : new View[] {articonButton, sendButton}) {
            if (view != null) {
                view.setEnabled(false);
                // Each button is turned back on after the full computed wait, for example 12000 ms
                // when 12 seconds remain.
                view.postDelayed(() -> view.setEnabled(true), wait);
            }
        }
        return false;
    }

    /**
     * Notes a sent comment for the rules.
     */
    public void recordSent(String content) {
        JSONArray sent = readArray(COMMENTS);
        try {
            // The time and text go under the short keys that the readers look up, "t" and "c".
            sent.put(new JSONObject().put("t", System.currentTimeMillis()).put("c", content));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so a canSend made right after reads this entry.
        editor.putString(COMMENTS, keepRecent(sent).toString()).commit();
    }

    /**
     * Whether a fan feed post may be made now.
     */
    public boolean canPost() {
        // Fan feed posts have no same-text rule; only the cool-down and window limits apply.
        ContentLimitConfig config = ConfigManager.config == null ? null : ConfigManager.config.postInterval;
        if (config == null) {
            return true;
        }
        JSONArray uploads = new JSONArray();
        JSONArray times = getFanFeedUploads();
        for (int i = 0; i < times.length(); i++) {
            try {
                // Each stored time is wrapped as {"t": time} because waitTime reads objects, not
                // bare numbers; a non-numeric entry becomes 0.
                uploads.put(new JSONObject().put("t", times.optLong(i)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return waitTime(uploads, System.currentTimeMillis(), config.coolDownTime, config.contentLimit,
                config.contentLimitCoolingTime) <= 0;
    }

    /**
     * Times of the fan feed posts made, in milliseconds; the uploader adds to it.
     */
    public JSONArray getFanFeedUploads() {
        try {
            // A missing key reads as "[]", and corrupt text also gives an empty array, which lifts
            // all post limits.
            return new JSONArray(preferences.getString(UPLOADS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Milliseconds until the next one is allowed by the wait and window rules; 0 or less when
     * allowed now.
     */
    private static long waitTime(JSONArray sent, long now, Integer coolDown, Integer limit, Integer window) {
        long wait = 0;
        int count = sent.length();
        // The last entry is taken as the latest, so entries must be kept in time order. With
        // coolDown 30 and the last entry 10 s ago, the wait is 30000 - 10000 = 20000 ms.
        if (coolDown != null && count > 0) {
            wait = sent.optJSONObject(count - 1).optLong("t") + coolDown * 1000L - now;
        }
        // Example with limit 3 and window 60: entries at now-50 s, now-20 s and now-5 s fill the
        // window. The wait lasts until the oldest leaves it: -50000 + 60000 = 10000 ms.
        if (limit != null && limit > 0 && window != null) {
            long windowStart = now - window * 1000L;
            int inWindow = 0;
            long oldest = Long.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                long t = sent.optJSONObject(i).optLong("t");
                // An entry exactly window seconds old already counts as outside.
                if (t > windowStart) {
                    inWindow++;
                    oldest = Math.min(oldest, t);
                }
            }
            if (inWindow >= limit) {
                // The larger of the cool-down wait and the window wait is returned.
                wait = Math.max(wait, oldest + window * 1000L - now);
            }
        }
        return wait;
    }

    private JSONArray readArray(String key) {
        try {
            // Unreadable stored text is treated as no history.
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The last 100 entries are plenty for every rule. */
    private static JSONArray keepRecent(JSONArray sent) {
        JSONArray kept = new JSONArray();
        // For 250 entries the start index is 150, which keeps entries 150 to 249.
        for (int i = Math.max(0, sent.length() - 100); i < sent.length(); i++) {
            kept.put(sent.opt(i));
        }
        return kept;
    }
}
