/*
 * Binds FanFeedReplyActivity's views: the constructor finds each required id in source and stores
 * the view, type-checked, in the activity's field. unbind clears target first, so a repeated call
 * throws IllegalStateException, and then nulls the same fields.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.refresh.LoadMoreRecyclerView;

import quarador.android.a878.R;

public class FanFeedReplyActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; a null value marks the bindings as
     * released.
     */
    private FanFeedReplyActivity target;

    public FanFeedReplyActivity_ViewBinding(FanFeedReplyActivity target, View source) {
        this.target = target;

        target.mainCoverLayout = Utils.findRequiredViewAsType(source, R.id.main_cover_layout, "field 'mainCoverLayout'", RelativeLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_swipelayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerview, "field 'recyclerView'", LoadMoreRecyclerView.class);

        // The vCommentFooter id is stored as commentEditLayout and must be a LinearLayout in this
        // activity's layout, or the lookup throws.
        target.commentEditLayout = Utils.findRequiredViewAsType(source, R.id.vCommentFooter, "field 'commentEditLayout'", LinearLayout.class);
        target.boostButton = Utils.findRequiredViewAsType(source, R.id.boost_button, "field 'boostButton'", ImageView.class);
        target.myStarCountView = Utils.findRequiredViewAsType(source, R.id.comment_my_star_count, "field 'myStarCountView'", TextView.class);
        target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);

        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        FanFeedReplyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Mirrors the constructor field for field, so adding a binding there means adding its
        // reset here too.
        target.mainCoverLayout = null;
        target.mSwipeRefreshLayout = null;
        target.recyclerView = null;

        target.commentEditLayout = null;
        target.boostButton = null;
        target.myStarCountView = null;
        target.articonButton = null;
        target.editText = null;
        target.sendButton = null;

        target.commentLayout = null;
    }
}
