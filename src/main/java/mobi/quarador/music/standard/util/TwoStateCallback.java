/*
 * Callback pair marking the start and stop of an operation.
 */
package mobi.quarador.music.standard.util;

public interface TwoStateCallback {
    void onStart();
    void onStop();
}
