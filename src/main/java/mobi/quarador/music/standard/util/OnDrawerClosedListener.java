package mobi.quarador.music.standard.util;

/**
 * Drawer event listener. Classes that want to be notified when a drawer was
 * closed, must implement this interface.
 */
public interface OnDrawerClosedListener {

    /**
     * Invoked when the drawer was closed.
     */
    void onDrawerClosed();
}
