/*
 * Handles the sign-in button: logs the choice, starts the web login through the shared
 * SpotifyMusic instance, then sends the tap event, and only after that dismisses the shared dialog
 * held by LoginDialogHolder.
 */
package mobi.quarador.music.standard.util.spotify;

import android.annotation.TargetApi;
import android.view.View;

import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxTapEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class BoostSignInClickListener implements View.OnClickListener {
    @TargetApi(21)
    @Override
    public final void onClick(View view) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "singin");
        SpotifyMusic.getSharedInstance().startLogin(SpotifyMusic.AuthMode.MODE_FROM_WEB);
        SpotifyBoxTapEvent.getInstance().send();
        LoginDialogHolder.dismiss();
    }
}
