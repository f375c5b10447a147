/*
 * Reports per-source song counts as the "PlaylistMusicTime" event, from either the counter set
 * whose keys end in _B or the one ending in _F. sendListeningStatus always uses the _B set under a
 * label supplied by the caller. send picks the set from the stored ListeningStatus. Both paths
 * send only when one of five counters passes hasNumberValue, then drop the zero counts, add a
 * hearts value and log. resetCounters then clears the set recorded in listeningState.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistMusicTimeEvent extends AmplitudeEventBase {

    private static PlaylistMusicTimeEvent instance;
    private EventPayload event;
    /**
     * Holds "B" or "F" to tell resetCounters which counter set the current send read; "" means
     * neither. It is cleared only after a logged event. When the gate fails it keeps its value
     * until the next call overwrites it.
     */
    private String listeningState="";

    public static PlaylistMusicTimeEvent getInstance(){
        if(instance == null){
            synchronized (PlaylistMusicTimeEvent.class){
                if(instance == null){
                    instance = new PlaylistMusicTimeEvent();
                }
            }
        }
        return instance;
    }

    public PlaylistMusicTimeEvent(){
        event = new EventPayload(this);
    }

    /**
     * The caller's label is sent as given. The counters always come from the _B keys, which is why
     * listeningState is set to "B".
     */
    public void sendListeningStatus(String listeningStatus)
    {
        try {
            event.properties = new JSONObject();
            event.eventName = "PlaylistMusicTime";
            listeningState="B";

            event.properties.put("ListeningStatus", listeningStatus);
            // All five counters are parsed up front. A non-numeric one throws
            // NumberFormatException, which this catch does not handle, so nothing is sent or
            // reset.
            event.properties.put("MyMusic", Integer.parseInt(getNumberValue( "MY_MUSIC_B")));
            event.properties.put("RewardSongs", Integer.parseInt(getNumberValue( "REWARD MUSIC_B")));
            event.properties.put("EmbeddedStreamingSongs", Integer.parseInt(getNumberValue( "SC_STREAM_B")));
            event.properties.put("SoundCloudAdded", Integer.parseInt(getNumberValue( "SC_STREAM_ADD_B")));
            event.properties.put("EmbeddedSongs", Integer.parseInt(getNumberValue( "EMBEDDED_SONG_B")));
            // getString renders the stored ints as text for hasNumberValue. The event is sent only if at
            // least one of the five counters passes.
            if (hasNumberValue(event.properties.getString("MyMusic")) || hasNumberValue(event.properties.getString("RewardSongs"))
                    || hasNumberValue(event.properties.getString("EmbeddedStreamingSongs"))
                    || hasNumberValue(event.properties.getString("SoundCloudAdded"))
                    || hasNumberValue(event.properties.getString("EmbeddedSongs"))){

                // Zero counts are removed, so only sources with plays remain. Example: MyMusic 4
                // and the rest 0 give ListeningStatus, MyMusic 4 and AddingHearts.
                if ("0".equals(event.properties.getString("MyMusic"))) {
                    event.properties.remove("MyMusic");
                }
                if ("0".equals(event.properties.getString("RewardSongs"))) {
                    event.properties.remove("RewardSongs");
                }
                if ("0".equals(event.properties.getString("EmbeddedStreamingSongs"))) {
                    event.properties.remove("EmbeddedStreamingSongs");
                }
                if ("0".equals(event.properties.getString("SoundCloudAdded"))) {
                    event.properties.remove("SoundCloudAdded");
                }
                if ("0".equals(event.properties.getString("EmbeddedSongs"))) {
                    event.properties.remove("EmbeddedSongs");
                }

                // A stored "0" is rewritten as "0.00" before parsing; both give 0.0. Any other
                // value is parsed as it is, so "1.5" becomes 1.5.
                String ah = getNumberValue("AddingHearts_playlistmusictime");
                if ("0".equals(ah)) {
                    ah = "0.00";
                }
                // substring(0,12) keeps the first twelve characters, so the property name is
                // "AddingHearts".
                event.properties.put("AddingHearts_playlistmusictime".substring(0,12), Double.parseDouble(ah));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // resetCounters must run while listeningState is still "B". Clearing the state
                // first would leave the _B keys unreset.
                resetCounters();
                listeningState="";
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("PlaylistMusicTime", "send = " + error);
        }
    }


    @Override
    public void send(){
        try {

            event.properties = new JSONObject();
            event.eventName = "PlaylistMusicTime";
            String Listening_status = getStringValue( "ListeningStatus");
            // The mapping is fixed: "AppInForeground" reports the _B counters labelled
            // "Background", and "AppInBackground" reports the _F counters labelled "Foreground".
            if ("AppInForeground".equals(Listening_status)) {
                listeningState="B";
                event.properties.put("ListeningStatus", "Background");
                event.properties.put("MyMusic", Integer.parseInt(getNumberValue( "MY_MUSIC_B")));
                event.properties.put("RewardSongs", Integer.parseInt(getNumberValue( "REWARD MUSIC_B")));
                event.properties.put("EmbeddedStreamingSongs", Integer.parseInt(getNumberValue( "SC_STREAM_B")));
                event.properties.put("SoundCloudAdded", Integer.parseInt(getNumberValue( "SC_STREAM_ADD_B")));
                event.properties.put("EmbeddedSongs", Integer.parseInt(getNumberValue( "EMBEDDED_SONG_B")));
            }
            if ("AppInBackground".equals(Listening_status)) {
                listeningState="F";
                event.properties.put("ListeningStatus", "Foreground");
                event.properties.put("MyMusic", Integer.parseInt(getNumberValue( "MY_MUSIC_F")));
                event.properties.put("RewardSongs", Integer.parseInt(getNumberValue( "REWARD MUSIC_F")));
                event.properties.put("EmbeddedStreamingSongs", Integer.parseInt(getNumberValue( "SC_STREAM_F")));
                event.properties.put("SoundCloudAdded", Integer.parseInt(getNumberValue( "SC_STREAM_ADD_F")));
                event.properties.put("EmbeddedSongs", Integer.parseInt(getNumberValue( "EMBEDDED_SONG_F")));
            }

            // If ListeningStatus matched neither value, no property exists yet.
            // getString("MyMusic") then throws JSONException, which the catch logs, so nothing is
            // sent and no counter is reset.
            if (hasNumberValue(event.properties.getString("MyMusic")) || hasNumberValue(event.properties.getString("RewardSongs"))
                    || hasNumberValue(event.properties.getString("EmbeddedStreamingSongs"))
                    || hasNumberValue(event.properties.getString("SoundCloudAdded"))
                    || hasNumberValue(event.properties.getString("EmbeddedSongs"))){

                if ("0".equals(event.properties.getString("MyMusic"))) {
                    event.properties.remove("MyMusic");
                }
                if ("0".equals(event.properties.getString("RewardSongs"))) {
                    event.properties.remove("RewardSongs");
                }
                if ("0".equals(event.properties.getString("EmbeddedStreamingSongs"))) {
                    event.properties.remove("EmbeddedStreamingSongs");
                }
                if ("0".equals(event.properties.getString("SoundCloudAdded"))) {
                    event.properties.remove("SoundCloudAdded");
                }
                if ("0".equals(event.properties.getString("EmbeddedSongs"))) {
                    event.properties.remove("EmbeddedSongs");
                }

                // In the background case hearts is fixed at 0.00. Only the foreground case reads
                // the stored hearts value, which must parse as a double.
                if("B".equals(listeningState)){
                    event.properties.put("AddingHearts_playlistmusictime".substring(0,12), 0.00);
                }else {

                    event.properties.put("AddingHearts_playlistmusictime".substring(0,12), Double.parseDouble(getNumberValue("AddingHearts_playlistmusictime")));
                }
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                resetCounters();
                listeningState="";
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("PlaylistMusicTime", "send = " + error);
        }
    }

    /**
     * Writes "0" to five property-name keys, then to the _F or _B source keys chosen by
     * listeningState, and always to the hearts key. With listeningState "", neither source set is
     * cleared, so callers must reset before clearing the state.
     */
    private void resetCounters() {
        // These five names are the JSON property names, not the keys the counts are read from.
        for (String k
                :
                new String[]{"MyMusic",
                        "RewardSongs",
                        "EmbeddedStreamingSongs",
                        "SoundCloudAdded",
                        "EmbeddedSongs"
                }) {
            SysApplication.sharedStringMap.put(k, 0 + "");
        }

        String[] f = {"MY_MUSIC_F",
                "REWARD MUSIC_F",
                "SC_STREAM_F",
                "SC_STREAM_ADD_F",
                "EMBEDDED_SONG_F"
        };
        String[] b = {"MY_MUSIC_B",
                "REWARD MUSIC_B",
                "SC_STREAM_B",
                "SC_STREAM_ADD_B",
                "EMBEDDED_SONG_B"
        };
        if("F".equals(listeningState)){
            for (String k
                    :
                    f) {
                SysApplication.sharedStringMap.put(k, 0 + "");
            }
        }

        if("B".equals(listeningState)){
            for (String k
                    :
                    b) {
                SysApplication.sharedStringMap.put(k, 0 + "");
            }
        }

        // The hearts key is shared by both sets. It is zeroed even after a background send, which
        // reports 0.00 and does not read it.
        SysApplication.sharedStringMap.put("AddingHearts_playlistmusictime", 0 + "");
    }

}
