// Stand-in for the Spotify Android SDK in this build: what a player is made with.
package com.spotify.sdk.android.player;

import android.content.Context;

public final class Config {

    final Context context;
    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.context = context;
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
