package mobi.quarador.music.standard.event;

/**
 * Placeholder event.
 */
public final class PlaceholderEvent {

}
