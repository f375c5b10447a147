/*
 * Handles the drop button of the option dialog: logs the choice and sets LoginDialogHolder.dropped
 * before sending the tap event, then dismisses and clears the shared dialog.
 */
package mobi.quarador.music.standard.util.spotify;

import android.annotation.TargetApi;
import android.view.View;

import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxTapEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class BoostDropClickListener implements View.OnClickListener {
    @TargetApi(21)
    @Override
    public final void onClick(View view) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "drop");
        LoginDialogHolder.dropped = true;
        SpotifyBoxTapEvent.getInstance().send();
        LoginDialogHolder.dismiss();
    }
}
