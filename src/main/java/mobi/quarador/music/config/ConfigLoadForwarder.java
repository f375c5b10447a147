/*
 * Passes the per-app fetch's outcome on to the listener held by its ConfigLoadCallback, and does
 * nothing when that listener is null.
 */
package mobi.quarador.music.config;

final class ConfigLoadForwarder implements ContentCallback {
    final ConfigLoadCallback outer;

    ConfigLoadForwarder(ConfigLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void onContent(String content) {
        if (outer.listener != null) {
            outer.listener.onContent(content);
        }
    }
}
