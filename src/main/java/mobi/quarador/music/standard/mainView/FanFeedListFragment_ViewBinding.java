/*
 * Connects FanFeedListFragment's list, no-data label and swipe-refresh fields to views by id. The
 * list comes from list_view and the refresh layout from notzz_list_swipelayout, so the layout must
 * use those ids. Required, type-checked lookups fail at bind time, and unbind nulls the fields and
 * throws on a second call.
 */
package mobi.quarador.music.standard.mainView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.extendobject.VideoRecyclerView;

public class FanFeedListFragment_ViewBinding implements Unbinder {
  private FanFeedListFragment target;

  public FanFeedListFragment_ViewBinding(FanFeedListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'recyclerView'", VideoRecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.notzz_list_swipelayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

    @Override
    public void unbind() {
        FanFeedListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvNoData = null;
        target.swipeRefreshLayout = null;
    }
}
