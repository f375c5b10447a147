// Stand-in for the LoadMoreRecyclerView widget in this build: a RecyclerView that asks for more when scrolled to its end.
package com.refresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * When the last item comes into view while loading is enabled, the loading listener runs once;
 * it runs again only after loadMoreComplete().
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadingListener {
        void onLoading();
    }

    private OnLoadingListener onLoadingListener;
    private boolean enableLoad = true;
    private boolean loading;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!enableLoad || loading || onLoadingListener == null || dy <= 0
                        || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
                    return;
                }
                int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                if (last >= getAdapter().getItemCount() - 1) {
                    loading = true;
                    onLoadingListener.onLoading();
                }
            }
        });
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    public void setEnableLoad(boolean enableLoad) {
        this.enableLoad = enableLoad;
    }

    public void loadMoreComplete() {
        loading = false;
    }
}
