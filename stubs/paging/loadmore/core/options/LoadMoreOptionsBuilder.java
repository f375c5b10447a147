// Stand-in for the paging load-more library in this build: the settings of a load-more list.
package paging.loadmore.core.options;

import android.content.Context;

public class LoadMoreOptionsBuilder {

    public final Context context;
    /** Number of the first page, asked for as the one before startPage + 1. */
    public int startPage;
    /** Rows left below the visible ones that start the next load. */
    public int threshold = 5;

    public LoadMoreOptionsBuilder(Context context) {
        this.context = context;
    }
}
