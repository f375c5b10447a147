/*
 * Raises the player's volume linearly from zero to targetVolume, reposting itself on the player's
 * shared handler until elapsed reaches durationMs.
 */
package mobi.quarador.music.standard.util;

// fade-in: raises the volume to the target over 3000 ms in 100 ms steps
public final class FadeInRunnable implements Runnable {

    private float volume;

    private float elapsed;

    final float targetVolume;
    final int durationMs;
    final MusicExoPlayer player;

    public FadeInRunnable(MusicExoPlayer musicExoPlayer, float targetVolume) {
        player = musicExoPlayer;
        this.targetVolume = targetVolume;
        durationMs = 3000;
        elapsed = 0.0F;
        volume = 0.0F;
    }

    @Override
    public void run() {
        elapsed += 100.0F;
        // Example: targetVolume 1.0 gives 0.033 on the first run, 0.5 at 1500 ms and 1.0 on the
        // 30th run, after which no repost happens.
        volume = targetVolume * elapsed / durationMs;
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setVolume(volume);
        }
        if (elapsed < durationMs) {
            player.handler.postDelayed(this, 100L);
        }
    }
}
