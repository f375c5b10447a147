/*
 * Receives feed upload progress steps, success, or an error message.
 */
package mobi.quarador.music.escapexAPI;

public interface FeedUploadCallback {
    void onSuccess();

    void onProgress(Integer progress);

    void onError(String error);
}
