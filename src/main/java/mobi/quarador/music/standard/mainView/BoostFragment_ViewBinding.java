/*
 * Connects BoostFragment's three view fields to views found by id in the inflated layout, and
 * clears them again on unbind. Each lookup is required and type-checked, so a missing id or a
 * wrong view class fails at bind time. unbind nulls the fields and the target and throws if it is
 * called a second time.
 */
package mobi.quarador.music.standard.mainView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView;

import quarador.android.a878.R;

public class BoostFragment_ViewBinding implements Unbinder {
  private BoostFragment target;

  public BoostFragment_ViewBinding(BoostFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", HeaderAndFooterRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tvNoRecord = Utils.findRequiredViewAsType(source, R.id.tvNoRecord, "field 'tvNoRecord'", TextView.class);
  }

    @Override
    public void unbind() {
        BoostFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.tvNoRecord = null;
    }
}
