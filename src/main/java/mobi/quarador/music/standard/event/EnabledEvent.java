/*
 * Carries one enabled flag, given when the event is built.
 */
package mobi.quarador.music.standard.event;

/**
 * Enabled flag changed event.
 */
public final class EnabledEvent {

    public boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
