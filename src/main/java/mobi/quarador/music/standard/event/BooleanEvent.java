package mobi.quarador.music.standard.event;

/**
 * Boolean flag changed event.
 */
public final class BooleanEvent {

    /**
     * Public and mutable, so any holder of the event can change it.
     */
    public boolean flag;

    public BooleanEvent(boolean flag) {
        this.flag = flag;
    }
}
