/*
 * Connects ActionHolder's view fields and click handling to the views of a row layout, and
 * releases them again in unbind. ButterKnife.bind in the holder's constructor locates this class
 * by its name and creates it. The constructor looks up each view by id and fails if a view is
 * missing or has the wrong type. It keeps the three clickable views so that unbind can detach
 * their listeners. unbind works once; a second call throws.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class ActionHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private ActionHolder target;

    private View thumbnailClickView;

    private View sourceUserView;

    private View eventClickView;

    public ActionHolder_ViewBinding(final ActionHolder target, View view) {
        this.target = target;

        target.itemRow = Utils.findRequiredViewAsType(view, R.id.item_row, "field 'itemRow'", LinearLayout.class);
        target.vItemContent = Utils.findRequiredView(view, R.id.item_layout, "field 'vItemContent'");
        target.fanIconView = Utils.findRequiredViewAsType(view, R.id.source_user_icon, "field 'fanIconView'", ImageView.class);
        target.subIconView = Utils.findRequiredViewAsType(view, R.id.source_user_sub_icon, "field 'subIconView'", ImageView.class);
        // The event text is both a bound field and a click source, so one lookup serves both and
        // the view is kept for unbind.
        View view1 = Utils.findRequiredView(view, R.id.event, "field 'eventTextView' and method 'onClick'");
        target.eventTextView = Utils.castView(view1, R.id.event, "field 'eventTextView'", TextView.class);
        eventClickView = view1;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // reset on the main thread, so a fast double tap calls onClick once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view2 = Utils.findRequiredView(view, R.id.notzz_thumbnail, "field 'notzzImageView' and method 'onClick'");
        target.notzzImageView = Utils.castView(view2, R.id.notzz_thumbnail, "field 'notzzImageView'", ImageView.class);
        thumbnailClickView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The sender layout has no field in the holder; it is looked up only to attach the click
        // handler.
        View view3 = Utils.findRequiredView(view, R.id.source_user_layout, "method 'onClick'");
        sourceUserView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ActionHolder target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemRow = null;
        target.vItemContent = null;
        target.fanIconView = null;
        target.subIconView = null;
        target.eventTextView = null;
        target.notzzImageView = null;

        // Removing the listeners stops the views from keeping references to this binding and the
        // holder.
        eventClickView.setOnClickListener(null);
        eventClickView = null;
        thumbnailClickView.setOnClickListener(null);
        thumbnailClickView = null;
        sourceUserView.setOnClickListener(null);
        sourceUserView = null;
    }
}
