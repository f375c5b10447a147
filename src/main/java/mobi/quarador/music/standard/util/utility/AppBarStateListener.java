/*
 * Callbacks for the shared app bar reaching its fully expanded or fully collapsed position.
 */
package mobi.quarador.music.standard.util.utility;

public interface AppBarStateListener {
    void onExpanded();

    void onCollapsed();
}
