package mobi.quarador.music.standard.stream;

import android.util.Log;

import com.spotify.sdk.android.player.SpotifyPlayer;

public final class SpotifyMusic$1 implements SpotifyPlayer.InitializationObserver {
    final SpotifyMusic music;

    public SpotifyMusic$1(SpotifyMusic music) {
        this.music = music;
    }

    @Override
    public final void onInitialized(SpotifyPlayer spotifyPlayer) {
        if (this.music.player != null) {
            this.music.player.addNotificationCallback(this.music);
            this.music.player.addConnectionStateCallback(this.music);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        StringBuilder stringbuilder = new StringBuilder("Could not initialize player: ");
        stringbuilder.append(throwable.getMessage());
        Log.e("SpotifyMusic", stringbuilder.toString());
    }
}
