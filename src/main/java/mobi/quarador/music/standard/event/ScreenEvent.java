/*
 * Carries one EventType, which the constructor sets in place of none.
 */
package mobi.quarador.music.standard.event;

public final class ScreenEvent {

    public EventType type = EventType.none;

    public ScreenEvent(EventType type) {
        this.type = type;
    }
}
