/*
 * Only setState on the footer leaves LOADING, so every load must end with one.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Asked by a LoadMoreFooter for the next page when the list is scrolled to its end.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
