/*
 * Binds views of a CommentActivity to its fields by resource id and releases them again. The
 * constructor looks up each view in the source view and casts it to the field's type. unbind drops
 * the reference to the activity and nulls every field the constructor set, and a second call
 * throws. The quoted field names appear in the error raised when a required view is missing.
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

public class CommentActivity_ViewBinding implements Unbinder
{
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private CommentActivity target;

    public CommentActivity_ViewBinding(CommentActivity target, View source)
    {
        this.target = target;
        
        // Each lookup is required, so a layout lacking one of these ids, or holding a view of
        // another type, fails here instead of leaving a null field.
        target.mainCoverLayout = Utils.findRequiredViewAsType(source, R.id.main_cover_layout, "field 'mainCoverLayout'", RelativeLayout.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'header'", ViewGroup.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.comment_video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
        target.zoomSwitch = Utils.findRequiredViewAsType(source, R.id.zoom_switch, "field 'zoomSwitch'", ImageView.class);
        // Bound as a plain View with no cast, like vCommentFooter below.
        target.videoStub = Utils.findRequiredView(source, R.id.video_stub, "field 'videoStub'");
        target.rootViewLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootViewLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_swipelayout, "field 'mSwipeRefreshLayout'",
                                                               SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerview, "field 'recyclerView'", LoadMoreRecyclerView.class);
        target.vCommentFooter = Utils.findRequiredView(source, R.id.vCommentFooter, "field 'vCommentFooter'");
        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'",
                                                         ConstraintLayout.class);
        target.boostButton = Utils.findRequiredViewAsType(source, R.id.boost_button, "field 'boostButton'", ImageView.class);
        target.myStarCountView = Utils.findRequiredViewAsType(source, R.id.comment_my_star_count, "field 'myStarCountView'",
                                                              TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
        target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        CommentActivity target = this.target;
        
        // A second call fails fast instead of silently nulling an already released activity.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // The reference is dropped before the fields are cleared; the local copy keeps the
        // activity reachable for the rest of the method.
        this.target = null;
        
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
