// Stand-in for the Spotify Android SDK in this build: where the player stands.
package com.spotify.sdk.android.player;

public final class PlaybackState {

    public final boolean isPlaying;
    public final long positionMs;

    PlaybackState(boolean isPlaying, long positionMs) {
        this.isPlaying = isPlaying;
        this.positionMs = positionMs;
    }
}
