/*
 * Reacts to boost progress for one top-fan entry in the tutorial comment list and keeps the owning
 * adapter and its activity in step. onStatusChanged turns the activity's loading indicator on for
 * a click and off for a failure or cancel. onBoostCompleted compares the entry's stored rank with
 * its new place in the post's boost list. It then either redraws the whole list or refreshes only
 * the affected ranks, moves the remembered expanded row and scrolls to it. Every completion clears
 * the loading indicator and shows a confirmation toast.
 */
package mobi.quarador.music.standard.mainView.adapter;

import quarador.android.a878.R;

import java.util.HashMap;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class BoostRetryListener implements BoostListener {
    final TutorialCommentAdapter owner;
    final BoostEntry entry;

    BoostRetryListener(TutorialCommentAdapter adapter,
                          final BoostEntry boostEntry) {
        this.owner = adapter;
        this.entry = boostEntry;
    }

    @Override public final void onStatusChanged(BoostStatus status,
                             HashMap<String, Object> params) {
        switch (status) {
            case onFail:
                // A failure that carries the "isNoCredit" key also redraws every row; both kinds
                // of failure then fall into onCancel so the loading indicator is cleared.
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
            case onClick: {
                owner.activity.setLoading( true );
                return;
            }
            default:
                break;
        }
    }

    @Override public final void onBoostCompleted(int boostResult) {
        entry.boostCount = 2;
        final int originalRank = (int) entry.rank;
        // The new rank is one-based; an entry missing from the list gives indexOf -1 and so a rank
        // of 0.
        final int newRank = owner.post.getBoostEntries().indexOf( entry )
                + 1;
        new StringBuilder( "originalRank: " ).append( originalRank )
                .append( ", newRank: " ).append( newRank );
        // Example: an entry ranked 5 that is still at rank 5 or lower did not move up, so the
        // whole list is redrawn; if it rose to rank 2, the other branch refreshes ranks 2 to 5. A
        // stored rank of 0 means there was no earlier rank, and that case always takes the ranged
        // refresh.
        if (originalRank != 0 && newRank >= originalRank) {
            owner.notifyDataSetChanged();
        }
        else {
            if (owner.expandedPosition > owner.comments.size()) {
                // A remembered row past the comment rows shifts by the number of ranks gained,
                // e.g. 5 - 2 = 3.
                owner.expandedPosition += originalRank - newRank;
            }
            owner.refreshTopFans( newRank, originalRank );
        }
        // The header star count changes only when the boosted entry belongs to the signed-in user.
        if (entry.userId == SysApplication.userId) {
            owner.activity.setStarCount( entry.boostCount );
        }
        owner.activity.scrollToPosition( owner.expandedPosition );
        owner.activity.setLoading( false );
        ToastUtil.makeToast( owner.activity, R.string.boost_completed, 0 ).show();
    }
}
