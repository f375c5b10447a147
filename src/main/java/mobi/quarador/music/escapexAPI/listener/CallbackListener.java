/*
 * Declares one argument-free callback for listeners to implement.
 */
package mobi.quarador.music.escapexAPI.listener;

public interface CallbackListener {
    void onCallback();
}
