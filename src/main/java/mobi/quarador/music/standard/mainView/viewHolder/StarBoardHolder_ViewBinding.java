/*
 * Binds StarBoardHolder's seven view fields through ButterKnife. The constructor looks up each
 * view by id in source and writes it into the holder, and unbind() nulls those fields again.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class StarBoardHolder_ViewBinding implements Unbinder {
    private StarBoardHolder holder;

    public StarBoardHolder_ViewBinding(StarBoardHolder target, View source) {
        this.holder = target;
        // Each lookup is required, so a missing id, or a view that is not of the declared class,
        // throws an IllegalStateException here.
        target.vItem = Utils.findRequiredView(source, R.id.item_layout, "field 'vItem'");
        target.vBoostOption = Utils.findRequiredView(source, R.id.vBoostOptionLayout, "field 'vBoostOption'");
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.icon_imageView, "field 'ivIcon'", ImageView.class);
        target.vSubBadge = Utils.findRequiredView(source, R.id.sub_icon, "field 'vSubBadge'");
        target.tvName = Utils.findRequiredViewAsType(source, R.id.nickname_textView, "field 'tvName'", TextView.class);
        target.tvScore = Utils.findRequiredViewAsType(source, R.id.score_textView, "field 'tvScore'", TextView.class);
        target.ivStar = Utils.findRequiredViewAsType(source, R.id.star_image_view, "field 'ivStar'", ImageView.class);
    }

    @Override
    public void unbind() {
        StarBoardHolder target = this.holder;
        // A null holder means unbind() has already run, so a second call throws instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        target.vItem = null;
        target.vBoostOption = null;
        target.ivIcon = null;
        target.vSubBadge = null;
        target.tvName = null;
        target.tvScore = null;
        target.ivStar = null;
    }
}
