// Stand-in for the paging load-more library in this build.
package paging.loadmore.core.options;

public class LoadMoreOptions {

    final int startPage;
    final int threshold;

    public LoadMoreOptions(LoadMoreOptionsBuilder builder) {
        this.startPage = builder.startPage;
        this.threshold = builder.threshold;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getThreshold() {
        return threshold;
    }
}
