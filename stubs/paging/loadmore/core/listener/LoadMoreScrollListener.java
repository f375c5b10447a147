// Stand-in for the paging load-more library in this build: asks for the next page when a ListView nears its end.
package paging.loadmore.core.listener;

import android.widget.AbsListView;
import android.widget.ListView;

import paging.loadmore.core.options.LoadMoreOptions;

/**
 * Asks once per page: the next request waits until the list has grown. onLoadMoreData returns how
 * many rows the page will bring; 0 or less means there are no more pages.
 */
public abstract class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private final LoadMoreOptions options;
    private int currentPage;
    private int previousTotal;
    private boolean loading;
    private boolean finished;

    public LoadMoreScrollListener(LoadMoreOptions options) {
        this.options = options;
        this.currentPage = options.getStartPage();
    }

    public abstract int onLoadMoreData(int page, int itemCount, ListView listView);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && !finished && totalItemCount > 0 && view instanceof ListView
                && firstVisibleItem + visibleItemCount + options.getThreshold() >= totalItemCount) {
            previousTotal = totalItemCount;
            loading = true;
            finished = onLoadMoreData(currentPage + 1, totalItemCount, (ListView) view) <= 0;
        }
    }
}
