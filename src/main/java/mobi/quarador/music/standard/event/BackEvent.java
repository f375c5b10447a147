package mobi.quarador.music.standard.event;

/**
 * Back event.
 */
public final class BackEvent {
}
