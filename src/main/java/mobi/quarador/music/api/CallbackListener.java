/*
 * Single-method listener that receives one object when something calls back.
 */
package mobi.quarador.music.api;

public interface CallbackListener {
    void onCallBack(Object obj);
}
