/*
 * Runs when the option dialog is cancelled, for example with the back key: logs the "back" choice
 * and sends the box-tap event, leaving dismissal to the cancel itself.
 */
package mobi.quarador.music.standard.util.spotify;

import android.content.DialogInterface;

import mobi.quarador.music.standard.util.amplitude.events.SpotifyBoxTapEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class BoostCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SPOTIFY_OPTION", "back");
        SpotifyBoxTapEvent.getInstance().send();
    }
}
