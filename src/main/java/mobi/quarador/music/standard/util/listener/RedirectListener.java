/*
 * Has a single callback, and implementations must accept a null url.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Receives the Location a RedirectResolveTask resolved (null when there was none).
 */
public interface RedirectListener {

    void onResolved(String url);
}
