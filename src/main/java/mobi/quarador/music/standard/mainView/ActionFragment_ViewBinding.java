/*
 * Fills ActionFragment's list, refresh layout and no-record text fields from the inflated view by
 * id, and nulls them again on unbind.
 */
package mobi.quarador.music.standard.mainView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView;

import quarador.android.a878.R;

public class ActionFragment_ViewBinding implements Unbinder {
    private ActionFragment target;

    /**
     * findRequiredViewAsType throws, naming the field, when an id is absent or its view has
     * another type, so a layout lacking one of these ids fails at bind time.
     */
    public ActionFragment_ViewBinding(ActionFragment target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", HeaderAndFooterRecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoRecord, "field 'tvNoData'", TextView.class);
    }

    @Override
    public void unbind() {
        ActionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.tvNoData = null;
    }
}
