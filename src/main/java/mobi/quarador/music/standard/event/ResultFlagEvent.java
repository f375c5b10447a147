package mobi.quarador.music.standard.event;

/**
 * Result flag event.
 */
public final class ResultFlagEvent {

    /**
     * No constructor, so ready is false until assigned.
     */
    public boolean ready;

}
