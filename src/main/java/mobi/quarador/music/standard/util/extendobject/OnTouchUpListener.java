/*
 * Callback that CallbackScrollView runs when a touch gesture ends or is cancelled.
 */
package mobi.quarador.music.standard.util.extendobject;

public interface OnTouchUpListener {
    void onTouchUp();
}
