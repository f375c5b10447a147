/*
 * Lowers the player's volume linearly from targetVolume toward zero over durationMs, reposting
 * itself on the player's shared handler every 100 ms while time remains.
 */
package mobi.quarador.music.standard.util;

// fade-out: lowers the volume to zero in 100 ms steps
public final class FadeOutRunnable implements Runnable {

    private float remaining;
    private float volume;

    final MusicExoPlayer player;
    final int durationMs;
    final float targetVolume;

    public FadeOutRunnable(MusicExoPlayer musicExoPlayer, int durationMs, float targetVolume) {
        player = musicExoPlayer;
        this.durationMs = durationMs;
        this.targetVolume = targetVolume;
        remaining = durationMs;
        volume = 0.0F;
    }

    @Override
    public void run() {
        remaining -= 100.0F;
        // Example: durationMs 1000 and targetVolume 1.0 give 0.9 on the first run and 0.0 on the
        // tenth, when remaining is no longer above zero and the loop ends.
        volume = targetVolume * remaining / durationMs;
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setVolume(volume);
        }
        if (remaining > 0.0F) {
            player.handler.postDelayed(this, 100L);
        }
    }
}
