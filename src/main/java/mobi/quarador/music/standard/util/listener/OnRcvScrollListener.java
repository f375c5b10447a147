/*
 * Turns each onScrolled callback into two hooks. One is a direction callback chosen by the sign of
 * dy. The other reports the first and last visible and fully visible positions when the layout
 * manager is a LinearLayoutManager. Hooks are empty by default.
 */
package mobi.quarador.music.standard.util.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView scroll listener that reports the scroll direction and, for a LinearLayoutManager,
 * the visible positions after each scroll. Subclasses override what they need.
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The content moves up when dy is positive (the finger swipes up).
        if (dy > 0) {
            onScrolledUp();
        } else if (dy < 0) {
            // A dy of 0, as in RecyclerView's call after a layout pass, fires neither direction
            // hook but still reports positions.
            onScrolledDown();
        }
        // GridLayoutManager extends LinearLayoutManager and so passes this check; other layout
        // managers get only the direction hooks.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            onVisibleItemsChanged(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition(),
                    manager.findFirstCompletelyVisibleItemPosition(), manager.findLastCompletelyVisibleItemPosition());
        }
    }

    public void onScrolledUp() {
    }

    public void onScrolledDown() {
    }

    /**
     * Positions as the layout manager reports them; -1 when none is (fully) visible.
     */
    public void onVisibleItemsChanged(int firstVisibleItem, int lastVisibleItem, int firstFullVisible, int lastFullVisible) {
    }
}
