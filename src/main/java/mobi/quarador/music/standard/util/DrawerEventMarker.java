package mobi.quarador.music.standard.util;

/**
 * Marker interface for drawer events; it declares no methods.
 */
public interface DrawerEventMarker {
}
