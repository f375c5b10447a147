/*
 * Drives the tutorial's one guided boost for a top-fan entry. A click logs a tap event with the
 * incoming parameters and shows loading; failure or cancel hides loading, and a no-credit failure
 * also redraws the list. On completion it turns further boosting off in the adapter and re-ranks
 * the entry as the other boost listeners do, then scrolls to the expanded row. After that it
 * clears loading, shows a toast and resets the header star text to "0". Last, it opens the
 * tutorial-complete dialog, whose button is handled by a TutorialEndListener that holds this
 * listener.
 */
package mobi.quarador.music.standard.mainView.adapter;

import quarador.android.a878.R;

import java.util.HashMap;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class TutorialBoostListener implements BoostListener {
    final TutorialCommentAdapter owner;

    final BoostEntry entry;

    TutorialBoostListener(TutorialCommentAdapter adapter,
                          final BoostEntry boostEntry) {
        this.owner = adapter;
        this.entry = boostEntry;
    }

    @Override public final void onStatusChanged(BoostStatus status,
                             HashMap<String, Object> params) {
        switch (status) {
            case onFail:
                if (params != null
                        && params.containsKey( "isNoCredit" )) {
                    owner.notifyDataSetChanged();
                }
                // fall through
            case onCancel:
                owner.activity.setLoading( false );
                break;
            case onIAPSuccess:
                return;
            case onClick: {
                // The tap is tracked before loading starts, and the click's parameters are passed
                // on to the analytics event unchanged.
                SysApplication.getInstance().analyticsClient.trackEvent("TutorialBoostConfirmTap", params);
                owner.activity.setLoading( true );
                return;
            }
            default:
                break;
        }
    }

    @Override public final void onBoostCompleted(int boostResult) {
        // startBoost passes boostEnabled to the boost manager, so any boost opened after this one
        // is shown disabled.
        owner.boostEnabled = false;
        entry.boostCount = 2;
        final int originalRank = (int) entry.rank;
        final int newRank = owner.post.getBoostEntries().indexOf( entry )
                + 1;
        new StringBuilder( "originalRank: " ).append( originalRank )
                .append( ", newRank: " ).append( newRank );
        // A forced full update is needed when a ranked entry stayed at or below its old rank.
        // Example: originalRank 2 and newRank 2 gives true; originalRank 0 always gives false.
        boolean is_forced_update = originalRank != 0
                && newRank >= originalRank;
        if (is_forced_update) {
            owner.notifyDataSetChanged();
        }
        else {
            if (owner.expandedPosition > owner.comments.size()) {
                // The expanded row index shifts by the ranks gained only when it points past the
                // comment rows, keeping it on the same fan row.
                owner.expandedPosition += originalRank - newRank;
            }
            owner.refreshTopFans( newRank, originalRank );
        }
        if (entry.userId == SysApplication.userId) {
            owner.activity.setStarCount( entry.boostCount );
        }
        owner.activity.scrollToPosition( owner.expandedPosition );
        owner.activity.setLoading( false );
        ToastUtil.makeToast( owner.activity, R.string.boost_completed, 0 ).show();
        // The header star text is set to a literal "0" here, after the conditional star-count
        // update above.
        owner.activity.tvHeaderStars.setText( "0" );
        String endText = owner.activity.getString( R.string.TutorialEndText );
        // The dialog has an empty title and takes its body and button text from string resources;
        // the button handler leads out of the tutorial.
        DialogUtil.showTutorialCompleteDialog( owner.activity, "", endText, SysApplication.getInstance().getString( R.string.TutorialEndTextButton ), new TutorialEndListener( this ) );
    }
}
