/*
 * Handles boost progress started from a top-fan row whose list position is fixed when the listener
 * is made. The API start event turns the activity's loading indicator on, and failure or cancel
 * turns it off. A failure flagged "isNoCredit" also redraws the list. On completion it shows the
 * entry's boost count in the header and scrolls back to the stored position. It then logs a
 * success status and a heart total to Amplitude and flushes them. It never re-ranks the adapter's
 * rows.
 */
package mobi.quarador.music.standard.mainView.adapter;

import java.util.HashMap;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

public final class TopFanBoostListener implements BoostListener {
    final TutorialCommentAdapter owner;
    final BoostEntry entry;
    final int position;

    public TopFanBoostListener(TutorialCommentAdapter adapter, final BoostEntry boostEntry, final int position) {
        this.owner = adapter;
        this.entry = boostEntry;
        this.position = position;
    }

    @Override public final void onStatusChanged(BoostStatus status, HashMap<String, Object> hashMap) {
        switch (status) {
            case onCallApiStart: {
                owner.activity.setLoading( true );
                return;
            }
            // Failure falls through to the cancel case, so loading is cleared whatever the failure
            // parameters hold.
            case onFail:
                if (hashMap != null
                        && hashMap.containsKey( "isNoCredit" )) {
                    this.owner.notifyDataSetChanged();
                }
                // fall through
            case onCancel:
                owner.activity.setLoading( false );
                break;
            default:
                break;
        }
    }

    @Override public final void onBoostCompleted(int boostResult) {
        // The header is set from the entry without checking whose entry it is, unlike the
        // listeners that re-rank.
        owner.activity.setStarCount( entry.boostCount );
        owner.activity.scrollToPosition( position );
        owner.activity.setLoading( false );
        AmplitudeTracker.logEvent(
                "sso_Status", "Success" );
        AmplitudeTracker.logEvent(
                "sso_Total_of_heart", "0" );
        // flush sends the two events just queued rather than waiting for a later batch.
        AmplitudeTracker.flush();
    }
}
