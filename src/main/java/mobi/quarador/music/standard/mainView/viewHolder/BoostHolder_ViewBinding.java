/*
 * Connects BoostHolder's view fields to the row layout and routes taps on the row to the holder's
 * onClick. unbind clears the fields and the listener and may run only once.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class BoostHolder_ViewBinding implements Unbinder {
    private BoostHolder target;

    private View itemRowView;

    public BoostHolder_ViewBinding(final BoostHolder target, View view) {
        this.target = target;

        // item_row is both the itemRow field and the only click source. The click goes through a
        // DebouncingOnClickListener, so a fast double tap opens the link once.
        View view1 = Utils.findRequiredView(view, R.id.item_row, "field 'itemRow' and method 'onClick'");
        target.itemRow = Utils.castView(view1, R.id.item_row, "field 'itemRow'", LinearLayout.class);
        itemRowView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivThumbnail = Utils.findRequiredViewAsType(view, R.id.ivThumbnail, "field 'ivThumbnail'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(view, R.id.tvTime, "field 'tvTime'", TextView.class);
    }

    @Override
    public void unbind() {
        BoostHolder target = this.target;
        // target is nulled after the first unbind, so a repeated call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemRow = null;
        target.ivThumbnail = null;
        target.progressBar = null;
        target.tvTitle = null;
        target.tvTime = null;

        // itemRowView is kept only so this listener can be detached, which drops the view's
        // reference to the holder.
        itemRowView.setOnClickListener(null);
        itemRowView = null;
    }
}
