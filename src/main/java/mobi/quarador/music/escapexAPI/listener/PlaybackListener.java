/*
 * Declares three playback notifications: start, a position as a long time, and stop.
 */
package mobi.quarador.music.escapexAPI.listener;

public interface PlaybackListener {
    public void onStart();
    public void onPosition(long time);
    public void onStop();
}
