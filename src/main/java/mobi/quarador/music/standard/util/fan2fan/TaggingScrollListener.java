/*
 * Loads further pages of lookup results as the tagging list scrolls. It reuses the query text and
 * fetch mode that the owning task recorded in doInBackground.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.widget.ListView;

import mobi.quarador.music.standard.util.fan2fan.usertagging.IUserTagging;

import paging.loadmore.core.listener.LoadMoreScrollListener;
import paging.loadmore.core.options.LoadMoreOptions;

final class TaggingScrollListener extends LoadMoreScrollListener {
    final UserTaggingTask owner;

    TaggingScrollListener(UserTaggingTask userTaggingTask, LoadMoreOptions baseOptions) {
        super(baseOptions);
        this.owner = userTaggingTask;
    }

    @Override
    public int onLoadMoreData(int page, int itemCount, ListView alphbetListView) {
        new StringBuilder("onLoadMoreData - page: ").append(page).append(", count: ").append(itemCount);
        // Only the "fetchByServer" mode continues from the server; any other mode continues from
        // local data.
        boolean fetchByServer = "fetchByServer".equals(this.owner.fetchMode);
        IUserTagging.Companion.continueFetchData(this.owner.queryText, fetchByServer, alphbetListView);
        return 20;
    }
}
