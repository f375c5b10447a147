/*
 * Receives an upload's share link, percent progress, or failure.
 */
package mobi.quarador.music.standard.util;

public interface UploadListener {
    void onComplete(String shareLink);
    void onProgress(Integer progress);
    void onFailure();
}
