/*
 * Carries a single int count, set once through the constructor.
 */
package mobi.quarador.music.standard.event;

/**
 * Count changed event.
 */
public final class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
