// Stand-in for the Spotify Android SDK in this build: what a Spotify web login asks for.
package com.spotify.sdk.android.authentication;

import android.net.Uri;
import android.text.TextUtils;

public final class AuthenticationRequest {

    public static final class Builder {
        private final String clientId;
        private final AuthenticationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes = new String[0];

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }

    private final Builder params;

    private AuthenticationRequest(Builder params) {
        this.params = params;
    }

    /** The accounts page that starts the login. */
    public Uri toUri() {
        // Adds scope even when no scopes are set and offers no state or show_dialog option, both
        // of which the Spotify SDK's builder has.
        return new Uri.Builder().scheme("https").authority("accounts.spotify.com").appendPath("authorize")
                .appendQueryParameter("client_id", params.clientId)
                .appendQueryParameter("response_type", params.responseType.name().toLowerCase())
                .appendQueryParameter("redirect_uri", params.redirectUri)
                .appendQueryParameter("scope", TextUtils.join(" ", params.scopes))
                .build();
    }
}
