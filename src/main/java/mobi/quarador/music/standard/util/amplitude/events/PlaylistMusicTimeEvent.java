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
     * Selects which counter set resetCounters clears: "F" for the _F keys, "B" for the _B keys,
     * and "" for neither.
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
     * Reports the background (_B) counters under the status label passed in by the caller.
     */
    public void sendListeningStatus(String listeningStatus)
    {
        try {
            event.setProperties(new JSONObject());
            event.setName("PlaylistMusicTime");
            // Set before anything is read so that resetCounters clears the _B keys. It stays "B"
            // when no event is sent.
            listeningState="B";

            event.getProperties().put("ListeningStatus", listeningStatus);
            // These counter keys must match the arrays in resetCounters exactly, including the
            // space in "REWARD MUSIC_".
            event.getProperties().put("MyMusic", Integer.parseInt(getCount( "MY_MUSIC_B")));
            event.getProperties().put("RewardSongs", Integer.parseInt(getCount( "REWARD MUSIC_B")));
            event.getProperties().put("EmbeddedStreamingSongs", Integer.parseInt(getCount( "SC_STREAM_B")));
            event.getProperties().put("SoundCloudAdded", Integer.parseInt(getCount( "SC_STREAM_ADD_B")));
            event.getProperties().put("EmbeddedSongs", Integer.parseInt(getCount( "EMBEDDED_SONG_B")));
            // getString renders the stored ints as text for hasCount. The event is sent only if at
            // least one of the five counters passes.
            if (hasCount(event.getProperties().getString("MyMusic")) || hasCount(event.getProperties().getString("RewardSongs"))
                    || hasCount(event.getProperties().getString("EmbeddedStreamingSongs"))
                    || hasCount(event.getProperties().getString("SoundCloudAdded"))
                    || hasCount(event.getProperties().getString("EmbeddedSongs"))){

                if ("0".equals(event.getProperties().getString("MyMusic"))) {
                    event.getProperties().remove("MyMusic");
                }
                if ("0".equals(event.getProperties().getString("RewardSongs"))) {
                    event.getProperties().remove("RewardSongs");
                }
                if ("0".equals(event.getProperties().getString("EmbeddedStreamingSongs"))) {
                    event.getProperties().remove("EmbeddedStreamingSongs");
                }
                if ("0".equals(event.getProperties().get("SoundCloudAdded"))) {
                    event.getProperties().remove("SoundCloudAdded");
                }
                if ("0".equals(event.getProperties().get("EmbeddedSongs"))) {
                    event.getProperties().remove("EmbeddedSongs");
                }

                // The stored hearts value is read as a decimal string and sent as a double.
                String ah = getDecimalValue("AddingHearts_playlistmusictime");
                if ("0".equals(ah)) {
                    ah = "0.00";
                }
                // "AddingHearts_playlistmusictime".substring(0,12) gives the property key
                // "AddingHearts".
                event.getProperties().put("AddingHearts_playlistmusictime".substring(0,12), Double.parseDouble(ah));
                logEvent(event.getName(), event.getProperties());
                new StringBuilder("needs.eventProperties = ").append(event.getProperties());
                resetCounters();
                // Cleared only after resetCounters, because resetCounters reads it.
                listeningState="";
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("PlaylistMusicTime", "send = " + error);
        }
    }


    @Override
    public void send(){
        try {

            event.setProperties(new JSONObject());
            event.setName("PlaylistMusicTime");
            // AppInForeground sends the _B counters labelled Background. AppInBackground sends the
            // _F counters labelled Foreground.
            String Listening_status = getText( "ListeningStatus");
            if ("AppInForeground".equals(Listening_status)) {
                listeningState="B";
                event.getProperties().put("ListeningStatus", "Background");
                event.getProperties().put("MyMusic", Integer.parseInt(getCount( "MY_MUSIC_B")));
                event.getProperties().put("RewardSongs", Integer.parseInt(getCount( "REWARD MUSIC_B")));
                event.getProperties().put("EmbeddedStreamingSongs", Integer.parseInt(getCount( "SC_STREAM_B")));
                event.getProperties().put("SoundCloudAdded", Integer.parseInt(getCount( "SC_STREAM_ADD_B")));
                event.getProperties().put("EmbeddedSongs", Integer.parseInt(getCount( "EMBEDDED_SONG_B")));
            }
            // Any other status adds no properties. The getString calls below then throw
            // JSONException, which is caught, so nothing is logged and listeningState keeps its
            // earlier value.
            if ("AppInBackground".equals(Listening_status)) {
                listeningState="F";
                event.getProperties().put("ListeningStatus", "Foreground");
                event.getProperties().put("MyMusic", Integer.parseInt(getCount( "MY_MUSIC_F")));
                event.getProperties().put("RewardSongs", Integer.parseInt(getCount( "REWARD MUSIC_F")));
                event.getProperties().put("EmbeddedStreamingSongs", Integer.parseInt(getCount( "SC_STREAM_F")));
                event.getProperties().put("SoundCloudAdded", Integer.parseInt(getCount( "SC_STREAM_ADD_F")));
                event.getProperties().put("EmbeddedSongs", Integer.parseInt(getCount( "EMBEDDED_SONG_F")));
            }

            if (hasCount(event.getProperties().getString("MyMusic")) || hasCount(event.getProperties().getString("RewardSongs"))
                    || hasCount(event.getProperties().getString("EmbeddedStreamingSongs"))
                    || hasCount(event.getProperties().getString("SoundCloudAdded"))
                    || hasCount(event.getProperties().getString("EmbeddedSongs"))){

                if ("0".equals(event.getProperties().getString("MyMusic"))) {
                    event.getProperties().remove("MyMusic");
                }
                if ("0".equals(event.getProperties().getString("RewardSongs"))) {
                    event.getProperties().remove("RewardSongs");
                }
                if ("0".equals(event.getProperties().getString("EmbeddedStreamingSongs"))) {
                    event.getProperties().remove("EmbeddedStreamingSongs");
                }
                if ("0".equals(event.getProperties().get("SoundCloudAdded"))) {
                    event.getProperties().remove("SoundCloudAdded");
                }
                if ("0".equals(event.getProperties().get("EmbeddedSongs"))) {
                    event.getProperties().remove("EmbeddedSongs");
                }

                // Background reports always carry 0.00 hearts. Only foreground reports read the
                // stored decimal.
                if("B".equals(listeningState)){
                    event.getProperties().put("AddingHearts_playlistmusictime".substring(0,12), 0.00);
                }else {

                    event.getProperties().put("AddingHearts_playlistmusictime".substring(0,12), Double.parseDouble(getDecimalValue("AddingHearts_playlistmusictime")));
                }
                logEvent(event.getName(), event.getProperties());
                new StringBuilder("needs.eventProperties = ").append(event.getProperties());
                resetCounters();
                // Must come after resetCounters, which uses the state to pick the counter set to
                // clear.
                listeningState="";
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("PlaylistMusicTime", "send = " + error);
        }
    }

    /**
     * The named keys and AddingHearts are always reset. Of the F and B sets, only the one chosen
     * by listeningState is reset.
     */
    private void resetCounters() {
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

        SysApplication.sharedStringMap.put("AddingHearts_playlistmusictime", 0 + "");
    }

}
