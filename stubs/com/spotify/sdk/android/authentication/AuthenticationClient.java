// Stand-in for the Spotify Android SDK in this build: the login opens Spotify's accounts page, its redirect is read back.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class AuthenticationClient {

    private AuthenticationClient() {
    }

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
        // Hands the accounts page to whatever handles ACTION_VIEW, unlike the SDK, which starts
        // its own login activity and returns the response itself.
        contextActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, request.toUri()), requestCode);
    }

    /**
     * Reads the redirect URI that the login ends on, carried as the result intent's data:
     * "#access_token=..." gives TOKEN, "?error=..." (or "#error=...") gives ERROR, anything else,
     * including a cancelled login, gives EMPTY.
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null);
        }
        Uri fragment = Uri.parse("?" + (uri.getEncodedFragment() == null ? "" : uri.getEncodedFragment()));
        String token = fragment.getQueryParameter("access_token");
        if (token != null && !token.isEmpty()) {
            return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, token, null);
        }
        String error = uri.getQueryParameter("error");
        if (error == null) {
            error = fragment.getQueryParameter("error");
        }
        if (error != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, error);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null);
    }
}
