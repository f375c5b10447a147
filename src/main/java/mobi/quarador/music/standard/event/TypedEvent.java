/*
 * Carries one EventType; the constructor replaces the none default.
 */
package mobi.quarador.music.standard.event;

public final class TypedEvent {

    public EventType type = EventType.none;

    public TypedEvent(EventType type) {
        this.type = type;
    }
}
