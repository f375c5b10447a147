/*
 * Callbacks that CustomSpinner invokes when its popup opens and when it is judged to have closed.
 */
package mobi.quarador.music.standard.util.extendobject;

public interface SpinnerEventsListener {
    void onSpinnerOpened();

    void onSpinnerClosed();
}
