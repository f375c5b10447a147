/*
 * Receives the text of a config step once it finishes.
 */
package mobi.quarador.music.config;

public interface ContentCallback {
    void onContent(String content);
}
