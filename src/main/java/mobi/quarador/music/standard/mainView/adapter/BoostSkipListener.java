/*
 * Listens to boost progress for one top-fan entry and updates the owning adapter and its activity.
 * It handles the same events as BoostRetryListener, and the API start event also turns the loading
 * indicator on. onStatusChanged only toggles loading; a failure with a no-credit flag also redraws
 * the list, and long-press release and in-app purchase success do nothing. onBoostCompleted works
 * out the entry's old and new rank and redraws or range-refreshes the adapter. It then moves the
 * expanded row, scrolls to it, clears loading and shows a toast.
 */
package mobi.quarador.music.standard.mainView.adapter;

import quarador.android.a878.R;

import java.util.HashMap;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class BoostSkipListener implements BoostListener {
    final TutorialCommentAdapter owner;
    final BoostEntry entry;

    BoostSkipListener(TutorialCommentAdapter adapter,
                          final BoostEntry boostEntry) {
        this.owner = adapter;
        this.entry = boostEntry;
    }

    @Override public final void onStatusChanged(BoostStatus status,
                             HashMap<String, Object> params) {
        switch (status) {
            // Both the start of the API call and the user's click show the loading indicator, and
            // nothing else happens for them.
            case onCallApiStart:
            case onClick: {
                owner.activity.setLoading( true );
                return;
            }
            case onFail:
                // Only a failure whose parameters contain "isNoCredit" forces a full redraw; every
                // failure then falls through to clear loading as a cancel would.
                if (params != null
                        && params.containsKey( "isNoCredit" )) {
                    owner.notifyDataSetChanged();
                }
                // fall through
            case onCancel:
                owner.activity.setLoading( false );
                break;
            case onIAPSuccess: {
                return;
            }
            case onReleaseLongPress: {
                return;
            }
            default:
                break;
        }
    }

    @Override public final void onBoostCompleted(int boostResult) {
        entry.boostCount = 2;
        final int originalRank = (int) entry.rank;
        // Rank is the one-based index of the entry in the post's boost list; if the entry is not
        // found the result is 0.
        final int newRank = owner.post.getBoostEntries().indexOf( entry )
                + 1;
        new StringBuilder( "originalRank: " ).append( originalRank )
                .append( ", newRank: " ).append( newRank );
        // The full redraw is used when a ranked entry did not climb. Example: a stored rank of 3
        // and a new rank of 4 means a redraw; a new rank of 1 refreshes ranks 1 to 3 instead.
        if (originalRank != 0 && newRank >= originalRank) {
            owner.notifyDataSetChanged();
        }
        else {
            if (owner.expandedPosition > owner.comments.size()) {
                // If the remembered row lies beyond the comment rows, it moves by the ranks gained
                // so it stays on the same entry.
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
    }
}
