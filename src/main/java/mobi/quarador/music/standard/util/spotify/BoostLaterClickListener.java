/*
 * Handles the later button: logs the choice, sends the tap event like the other buttons, then
 * dismisses the shared dialog without setting any flag.
 */
package mobi.quarador.music.standard.util.spotify;

import android.annotation.TargetApi;
import android.view.View;

import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxTapEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class BoostLaterClickListener implements View.OnClickListener {
    @TargetApi(21)
    @Override
    public final void onClick(View view) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "later");
        SpotifyBoxTapEvent.getInstance().send();
        LoginDialogHolder.dismiss();
    }
}
