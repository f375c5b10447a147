/*
 * Carries one toggled flag, set through the constructor.
 */
package mobi.quarador.music.standard.event;

/**
 * Toggle flag changed event.
 */
public final class ToggleEvent {

    public boolean toggled;

    public ToggleEvent(boolean toggled) {
        this.toggled = toggled;
    }
}
