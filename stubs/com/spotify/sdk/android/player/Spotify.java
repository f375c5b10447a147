// Stand-in for the Spotify Android SDK in this build: makes and destroys stand-in players per owner.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Spotify {

    private static final Map<Object, List<SpotifyPlayer>> players = new IdentityHashMap<>();

    private Spotify() {
    }

    /** The observer hears of the new player on the main thread; the player then logs in with the config's token. */
    public static synchronized SpotifyPlayer getPlayer(final Config config, Object owner,
                                                       final SpotifyPlayer.InitializationObserver observer) {
        final SpotifyPlayer player = new SpotifyPlayer();
        List<SpotifyPlayer> owned = players.get(owner);
        if (owned == null) {
            owned = new ArrayList<>();
            players.put(owner, owned);
        }
        owned.add(player);
        new Handler(Looper.getMainLooper()).post(() -> {
            // onError is never called here; the SDK calls it when a player cannot be created.
            if (observer != null) observer.onInitialized(player);
            player.login(config.oauthToken);
        });
        return player;
    }

    public static synchronized void destroyPlayer(Object owner) {
        List<SpotifyPlayer> owned = players.remove(owner);
        if (owned != null) {
            for (SpotifyPlayer player : owned) {
                player.shutdown();
            }
        }
    }
}
