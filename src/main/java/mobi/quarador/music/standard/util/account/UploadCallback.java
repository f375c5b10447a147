/*
 * Receives an upload's progress percentages, followed by either success or an error message.
 */
package mobi.quarador.music.standard.util.account;

public interface UploadCallback {
    void onSuccess();

    void onProgress(Integer progress);

    void onError(String message);

}
