/*
 * Reports boost progress from a row's full boost control to the comment screen. Status changes
 * drive analytics and the loading indicator. A completed boost re-ranks the featured rows, shifts
 * the open-menu position, updates the user's count, scrolls to the row and shows a toast.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.widget.Toast;

import java.util.HashMap;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

final class BoostMenuFullListener implements BoostListener {
    final CommentAdapter adapter;
    final BoostEntry item;

    BoostMenuFullListener(CommentAdapter adapter, BoostEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
        switch (status) {
            case onClick:
                // There is no break here: a tap is tracked and then falls through to show loading,
                // the same as an API start.
                SysApplication.getInstance().analyticsClient.track("CommentPortraitBoostMenuItemTap", data);
            case onCallApiStart:
                adapter.activity.showLoading(true);
                return;
            case onCancel:
                adapter.activity.showLoading(false);
                return;
            case onFail:
                // Only a no-credit failure redraws rows; loading is hidden on every failure.
                if (data != null && data.containsKey("isNoCredit")) {
                    adapter.notifyDataSetChanged();
                }
                adapter.activity.showLoading(false);
                return;
            case onReleaseLongPress:
                // A released long press is only tracked.
                SysApplication.getInstance().analyticsClient.track("CommentPortraitBoostMenuItemPress", data);
                return;
            case onIAPSuccess:
                BoostUtils.trackIapSuccess("Comment");
                return;
        }
    }

    @Override
    public final void onBoostCompleted(int count) {
        int originalRank = item.rank;
        // indexOf gives -1 for a missing item, so newRank is then 0.
        int newRank = adapter.post.getBoostEntries().indexOf(item) + 1;
        StringBuilder sb = new StringBuilder("originalRank: ");
        sb.append(originalRank).append(", newRank: ").append(newRank);

        // Example: going from rank 5 to rank 2 moves an open menu on a featured row 3 rows down,
        // and entries 2 to 5 get comments. A rank that did not improve only redraws the rows.
        if (originalRank == 0 || newRank < originalRank) {
            if (adapter.boostedPosition > adapter.comments.size()) {
                adapter.boostedPosition += originalRank - newRank;
            }
            adapter.loadItemsUpTo(newRank, originalRank);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The boost count is shown only for the current user's entry.
        if (item.userId == SysApplication.userId) {
            adapter.activity.updateBoostCount(item.boostCount);
        }

        adapter.activity.scrollToItem(adapter.boostedPosition);
        adapter.activity.showLoading(false);
        ToastUtil.makeToast(adapter.activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
    }
}
