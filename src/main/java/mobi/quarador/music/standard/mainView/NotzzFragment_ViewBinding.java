/*
 * Connects NotzzFragment's list, progress bar and swipe-refresh fields to views by id, using the
 * same list_view and notzz_list_swipelayout ids as the fan-feed binding. Lookups are required and
 * type-checked, so a missing or mistyped view fails at bind time. unbind nulls the three fields
 * and the target and throws if it is called again.
 */
package mobi.quarador.music.standard.mainView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.extendobject.VideoRecyclerView;

public class NotzzFragment_ViewBinding implements Unbinder {
  private NotzzFragment target;

  public NotzzFragment_ViewBinding(NotzzFragment target, View source) {
    this.target = target;

    target.notzzListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'notzzListView'", VideoRecyclerView.class);
    target.notzzProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'notzzProgressBar'", ProgressBar.class);
    target.notzzSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.notzz_list_swipelayout, "field 'notzzSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

    @Override
    public void unbind() {
        NotzzFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.notzzListView = null;
        target.notzzProgressBar = null;
        target.notzzSwipeRefreshLayout = null;
    }
}
