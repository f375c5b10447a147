/*
 * Empty marker type whose public constructor ignores its byte argument.
 */
package mobi.quarador.music.standard.server;

public final class ServerMarker {

    private ServerMarker() {
    }

    public ServerMarker(byte ignored) {
        this();
    }
}
