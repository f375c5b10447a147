package mobi.quarador.music.standard.util;

/**
 * Implemented by classes that want to be notified when a drawer was opened.
 */
public interface OnDrawerOpenedListener {

    /**
     * Invoked when the drawer was opened.
     */
    void onDrawerOpened();
}
