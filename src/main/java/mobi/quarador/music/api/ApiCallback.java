/*
 * Receives one API call's outcome, either a result object or a failure object.
 */
package mobi.quarador.music.api;

public interface ApiCallback {
    void onError(Object obj);

    void onSuccess(Object obj);
}
