/*
 * Receives file upload progress percentages and a success or failure result.
 */
package mobi.quarador.music.escapexAPI;

public interface FileUploadCallback {
    void onSuccess();

    void onProgress(Integer progress);

    void onFailure();
}
