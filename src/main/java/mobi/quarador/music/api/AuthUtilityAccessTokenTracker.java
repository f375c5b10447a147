/*
 * Copies each token change that the Facebook SDK reports into AccessToken's current token.
 */
package mobi.quarador.music.api;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

final class AuthUtilityAccessTokenTracker extends AccessTokenTracker {
    @Override public final void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken newAccessToken) {
        AccessToken.setCurrentAccessToken(newAccessToken);
    }
}
