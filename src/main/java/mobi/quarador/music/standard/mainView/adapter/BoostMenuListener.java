/*
 * Tracks the one-boost request sent when the current user taps their own portrait. Status changes
 * toggle the loading indicator, and a no-credit failure redraws the rows. Completion updates the
 * shown boost count, scrolls to the row and logs success events.
 */
package mobi.quarador.music.standard.mainView.adapter;

import java.util.HashMap;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class BoostMenuListener implements BoostListener {
    final CommentAdapter adapter;
    final BoostEntry item;
    /**
     * Adapter position of the tapped row, scrolled to on completion.
     */
    final int position;

    BoostMenuListener(CommentAdapter adapter, BoostEntry item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
        switch (status) {
            case onCallApiStart:
                adapter.activity.showLoading(true);
                break;
            case onCancel:
                adapter.activity.showLoading(false);
                break;
            case onFail:
                if (data != null && data.containsKey("isNoCredit")) {
                    adapter.notifyDataSetChanged();
                }
                adapter.activity.showLoading(false);
                break;
        }
    }

    @Override
    public final void onBoostCompleted(int result) {
        // Unlike the menu listeners, this updates the count without checking the entry's owner and
        // does not re-rank any rows.
        adapter.activity.updateBoostCount(item.boostCount);
        adapter.activity.scrollToItem(position);
        adapter.activity.showLoading(false);
        // The events are flushed right after logging.
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("sso_Status", "Success");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("sso_Total_of_heart", "0");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
    }
}
