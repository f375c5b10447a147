// Stand-in for the Spotify Android SDK in this build: what the player has loaded.
package com.spotify.sdk.android.player;

public final class Metadata {

    public static final class Track {
        public final long durationMs;

        Track(long durationMs) {
            this.durationMs = durationMs;
        }
    }

    /** Null while no track is loaded. */
    public final Track currentTrack;

    Metadata(Track currentTrack) {
        this.currentTrack = currentTrack;
    }
}
