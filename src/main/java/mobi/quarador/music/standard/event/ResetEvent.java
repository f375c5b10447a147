package mobi.quarador.music.standard.event;

/**
 * Reset event.
 */
public final class ResetEvent {

}
