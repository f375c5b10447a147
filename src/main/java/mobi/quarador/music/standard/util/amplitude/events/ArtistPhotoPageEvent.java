/*
 * Sends the "ArtistPhotoPage" analytics event from several values kept in
 * SysApplication.sharedStringMap, which it reads through getStringValue. One shared instance comes
 * from getInstance. Each send rebuilds the JSON properties, puts every value, and then removes the
 * ones that count as empty, so only set fields go out. The event is logged only when the hearts
 * source or one of the three button counters has a value. After logging, those entries and the two
 * share flags are reset, so the next send starts fresh.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistPhotoPageEvent extends AmplitudeEventBase {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static ArtistPhotoPageEvent instance;
    /**
     * Payload reused across calls; send replaces its properties object first, so no keys from an
     * earlier call survive.
     */
    private EventPayload params;

    public ArtistPhotoPageEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked lazy creation: the outer check skips the lock once the instance exists, and
     * the inner check stops a thread that waited on the lock from building a second one.
     */
    public static ArtistPhotoPageEvent getInstance() {
        if (instance == null) {
            synchronized (ArtistPhotoPageEvent.class) {
                if (instance == null) {
                    instance = new ArtistPhotoPageEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "ArtistPhotoPage";

            // Add a string as the first param. What source are we adding hearts from?
            String heartsSource = getStringValue("AddingHeartsFrom");
            // The source is always put first and then removed in the else branch when it has no
            // value.
            params.properties.put("AddingHeartsFrom", heartsSource);
            // A matching source also adds a flag key set to "1". For example, "LyricShare" adds
            // LyricShare=1, while any other non-empty source adds no flag.
            if (hasValue(heartsSource)) {
                if ("LyricShare".equals(heartsSource)) {
                    params.properties.put("LyricShare", "1");
                }
                if ("PictureShare".equals(heartsSource)) {
                    params.properties.put("PictureShare", "1");
                }
            } else {
                params.properties.remove("AddingHeartsFrom");
            }

            // The key is the first 12 characters, "AddingHearts", so the value read under the long
            // key is sent under the short one.
            params.properties.put("AddingHearts_artistphotopage".substring(0, 12), getStringValue("AddingHearts_artistphotopage"));

            // Remove param with empty or zero value
            if ((getStringValue("AddingHearts_artistphotopage").equals("") ||
                    getStringValue("AddingHearts_artistphotopage") == null ||
                    getStringValue("AddingHearts_artistphotopage").equals("0.00"))) {
                // The removal uses the same shortened key that was put, so both must change
                // together.
                params.properties.remove("AddingHearts_artistphotopage".substring(0, 12));
            }

            params.properties.put("Playlist_UpLeft", getStringValue("Playlist_UpLeft"));
            // A counter of "0" is dropped from the properties, so only buttons with a count appear
            // in the event.
            if ("0".equals(getStringValue("Playlist_UpLeft"))) {
                params.properties.remove("Playlist_UpLeft");
            }

            params.properties.put("Playlist_BottomRight", getStringValue("Playlist_BottomRight"));
            if ("0".equals(getStringValue("Playlist_BottomRight"))) {
                params.properties.remove("Playlist_BottomRight");
            }

            params.properties.put("DownloadMore_BottomLeft_withoutN", getStringValue("DownloadMore_BottomLeft_withoutN"));
            if ("0".equals(getStringValue("DownloadMore_BottomLeft_withoutN"))) {
                params.properties.remove("DownloadMore_BottomLeft_withoutN");
            }

            // Whether to log is decided from values read again from the map, not from what is left
            // in the properties. The hearts amount alone never triggers a send.
            if (hasValue(getStringValue("AddingHeartsFrom")) ||
                    hasNumberValue(getStringValue("Playlist_UpLeft")) ||
                    hasNumberValue(getStringValue("Playlist_BottomRight")) ||
                    hasNumberValue(getStringValue("DownloadMore_BottomLeft_withoutN"))) {
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);

                // reset values
                SysApplication.sharedStringMap.put("AddingHeartsFrom", "");
                // Resets happen only after logging; values that were not logged stay in the map
                // for a later send. The source is cleared to an empty string and the counters go
                // back to "0".
                SysApplication.sharedStringMap.put("Playlist_UpLeft", "0");
                SysApplication.sharedStringMap.put("Playlist_BottomRight", "0");
                SysApplication.sharedStringMap.put("DownloadMore_BottomLeft_withoutN", "0");

                // We need to reset the flag
                SysApplication.sharedStringMap.put("PictureShare", "0");
                SysApplication.sharedStringMap.put("LyricShare", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // Only JSON and null-pointer failures are caught and logged under the event name; the
            // map is not reset in that case.
            Log.e("ArtistPhotoPage", "send = " + e);
        }
    }
}
