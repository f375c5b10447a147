/*
 * Passed by showBoostMenu as the press listener, but only when boost credit is available, to carry
 * boost progress back to the comment screen. Taps are tracked and show loading, while cancel and
 * failure hide it. A completed boost re-ranks the featured rows, moves the open-menu position and
 * confirms with a toast.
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

final class BoostMenuPressListener implements BoostListener {
    final CommentAdapter adapter;
    final BoostEntry item;

    BoostMenuPressListener(CommentAdapter adapter, BoostEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
        switch (status) {
            case onClick:
                SysApplication.getInstance().analyticsClient.track("CommentPortraitBoostMenuItemTap", data);
                adapter.activity.showLoading(true);
                break;
            case onCancel:
                adapter.activity.showLoading(false);
                break;
            case onFail:
                // A failure carrying the isNoCredit key also redraws all rows.
                if (data != null && data.containsKey("isNoCredit")) {
                    adapter.notifyDataSetChanged();
                }
                adapter.activity.showLoading(false);
                break;
            case onIAPSuccess:
                BoostUtils.trackIapSuccess("Comment");
                break;
        }
    }

    @Override
    public final void onBoostCompleted(int count) {
        int originalRank = item.rank;
        // newRank is 1-based, and it is 0 when the item has left the boost list.
        int newRank = adapter.post.getBoostEntries().indexOf(item) + 1;
        StringBuilder sb = new StringBuilder("originalRank: ");
        sb.append(originalRank).append(", newRank: ").append(newRank);

        // An unranked row (0) or a better rank reloads entries newRank to originalRank; for
        // example, going from 6 to 3 shifts an open menu on a featured row 3 rows down. Otherwise
        // the rows are only redrawn.
        if (originalRank == 0 || newRank < originalRank) {
            if (adapter.boostedPosition > adapter.comments.size()) {
                adapter.boostedPosition += originalRank - newRank;
            }
            adapter.loadItemsUpTo(newRank, originalRank);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Only the current user's entry refreshes the shown boost count.
        if (item.userId == SysApplication.userId) {
            adapter.activity.updateBoostCount(item.boostCount);
        }

        // boostedPosition is read after the shift above, so the scroll follows the moved row.
        adapter.activity.scrollToItem(adapter.boostedPosition);
        adapter.activity.showLoading(false);
        ToastUtil.makeToast(adapter.activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
    }
}
