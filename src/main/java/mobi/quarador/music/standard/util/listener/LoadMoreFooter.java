/*
 * Drives one TextView footer of a HeaderAndFooterRecyclerView through an integer state. The owner
 * sets ENDLESS while more pages exist. Scrolling to the bottom, or tapping after a failure, moves
 * the footer to LOADING and calls onLoadMore. The owner must then set FINISHED, FAILED or ENDLESS
 * once the page arrives.
 */
package mobi.quarador.music.standard.util.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView;

import quarador.android.a878.R;

/**
 * The footer row of a paged list. Scrolled into view while the list is endless, it asks the
 * listener for the next page; it shows whether a page is loading, the list is finished or the
 * last load failed (a tap then retries).
 */
public class LoadMoreFooter {

    public static final int STATE_DISABLED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_ENDLESS = 3;
    public static final int STATE_FAILED = 4;

    /**
     * Assigning this directly changes behavior without updating the footer's text or visibility;
     * use setState.
     */
    public int state = STATE_DISABLED;
    private final TextView footer;
    private final OnLoadMoreListener listener;

    public LoadMoreFooter(Context context, HeaderAndFooterRecyclerView recyclerView, OnLoadMoreListener listener) {
        this.listener = listener;
        footer = new TextView(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setOnClickListener(view -> {
            // Taps in other states do nothing, so a tap while LOADING cannot start a second
            // request.
            if (state == STATE_FAILED) {
                loadMore();
            }
        });
        recyclerView.addFooterView(footer);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is false once the list cannot move further down. loadMore
                // switches to LOADING first, so later scroll events do not request the same page
                // again.
                if (state == STATE_ENDLESS && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        // Starts hidden; nothing loads until the owner switches to ENDLESS.
        setState(STATE_DISABLED);
    }

    private void loadMore() {
        // The state is set before the callback, so a listener that answers at once with setState,
        // for example FINISHED, is not overwritten afterwards.
        setState(STATE_LOADING);
        listener.onLoadMore();
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                footer.setText(R.string.load_more_loading);
                footer.setVisibility(View.VISIBLE);
                break;
            case STATE_FINISHED:
                footer.setText(R.string.load_more_finished);
                footer.setVisibility(View.VISIBLE);
                break;
            case STATE_FAILED:
                footer.setText(R.string.load_more_failed);
                footer.setVisibility(View.VISIBLE);
                break;
            // DISABLED, ENDLESS and any unknown number fall here and hide the footer.
            default:
                footer.setText("");
                footer.setVisibility(View.GONE);
                break;
        }
    }
}
