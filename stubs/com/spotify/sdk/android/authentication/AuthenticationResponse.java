// Stand-in for the Spotify Android SDK in this build: the outcome of a Spotify login.
package com.spotify.sdk.android.authentication;

public final class AuthenticationResponse {

    public enum Type {
        /**
         * Unlike the SDK, there is no CODE or UNKNOWN type.
         */
        TOKEN, ERROR, EMPTY
    }

    private final Type type;
    private final String accessToken;
    private final String error;

    AuthenticationResponse(Type type, String accessToken, String error) {
        this.type = type;
        this.accessToken = accessToken;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }
}
