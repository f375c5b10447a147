// Stand-in for the Spotify Android SDK in this build.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorFailed,
    kSpErrorNotActiveDevice
}
