/*
 * Carries a Spotify result; the nested EventType hides the package enum here.
 */
package mobi.quarador.music.standard.event;

public final class SpotifyEvent {

    public EventType type;

    public SpotifyEvent(EventType type) {
        this.type = type;
    }

    public enum EventType {


        LOGIN_OK, LOGIN_NG, AUTH_OK, AUTH_NG, END_OF_CONTEXT, ERROR_PLAYBACK
    }
}
