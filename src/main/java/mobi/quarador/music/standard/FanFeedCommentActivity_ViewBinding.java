/*
 * Binds FanFeedCommentActivity's view fields: the constructor looks up each id in source and
 * stores the view, cast to the field's type, in the target, and unbind sets the same fields back
 * to null. Every lookup is required, so a missing id or a view of another class makes Butter Knife
 * throw, with the quoted field name in the message. Only one unbind is allowed: it clears target,
 * and a second call throws IllegalStateException.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.refresh.LoadMoreRecyclerView;

import quarador.android.a878.R;

public class FanFeedCommentActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; its null state is how a repeated unbind is
     * detected.
     */
    private FanFeedCommentActivity target;

    public FanFeedCommentActivity_ViewBinding(FanFeedCommentActivity target,View source) {
        this.target = target;

        target.mainCoverLayout = Utils.findRequiredViewAsType(source, R.id.main_cover_layout, "field 'mainCoverLayout'", RelativeLayout.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'header'", ViewGroup.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.comment_video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
        target.zoomSwitch = Utils.findRequiredViewAsType(source, R.id.zoom_switch, "field 'zoomSwitch'", ImageView.class);
        // videoStub and vCommentFooter are found without a type check, so any View class fits
        // them.
        target.videoStub = Utils.findRequiredView(source, R.id.video_stub, "field 'videoStub'");

        target.rootViewLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootViewLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_swipelayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerview, "field 'recyclerView'", LoadMoreRecyclerView.class);

        target.vCommentFooter = Utils.findRequiredView(source, R.id.vCommentFooter, "field 'vCommentFooter'");
        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", ConstraintLayout.class);
        target.boostButton = Utils.findRequiredViewAsType(source, R.id.boost_button, "field 'boostButton'", ImageView.class);
        target.myStarCountView = Utils.findRequiredViewAsType(source, R.id.comment_my_star_count, "field 'myStarCountView'", TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
        target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is read and cleared before its fields are nulled, so a second call stops at
        // the null check.
        FanFeedCommentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is set back to null here, so a binding added in one
        // place needs its counterpart in the other.
        target.mainCoverLayout = null;
        target.header = null;
        target.videoLayout = null;
        target.zoomSwitch = null;
        target.videoStub = null;

        target.rootViewLayout = null;
        target.progressBar = null;
        target.mSwipeRefreshLayout = null;
        target.recyclerView = null;

        target.vCommentFooter = null;
        target.commentLayout = null;
        target.boostButton = null;
        target.myStarCountView = null;
        target.editText = null;
        target.articonButton = null;
        target.sendButton = null;
    }
}
