/*
 * Carries a single visible flag, set through the constructor.
 */
package mobi.quarador.music.standard.event;

/**
 * Visible flag changed event.
 */
public final class VisibleEvent {

    public boolean visible;

    public VisibleEvent(boolean visible) {
        this.visible = visible;
    }
}
