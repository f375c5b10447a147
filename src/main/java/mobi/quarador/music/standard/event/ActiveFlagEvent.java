package mobi.quarador.music.standard.event;

/**
 * Active flag changed event.
 */
public final class ActiveFlagEvent {

    /**
     * No constructor, so active stays false until assigned.
     */
    public boolean active;

}
