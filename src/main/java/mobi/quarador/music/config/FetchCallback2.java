/*
 * Reports one HTTP fetch: its body and Last-Modified header, or failure.
 */
package mobi.quarador.music.config;

public interface FetchCallback2 {
    void onSuccess(String response, String lastModified);
    void onFailure();
}
