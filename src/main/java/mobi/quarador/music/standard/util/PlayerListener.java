/*
 * Callbacks through which MusicExoPlayer reports playback state changes and streaming errors.
 */
package mobi.quarador.music.standard.util;

public interface PlayerListener {
    void onPlaybackStateChanged(int state);
    void onPlaybackError();
}
