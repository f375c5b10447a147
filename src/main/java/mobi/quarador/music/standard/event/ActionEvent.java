/*
 * Carries one EventType; the constructor replaces the none default.
 */
package mobi.quarador.music.standard.event;

public final class ActionEvent {

    public EventType type = EventType.none;

    public ActionEvent(EventType type) {
        this.type = type;
    }
}
