/*
 * Binds views of a CommentReplyActivity to its fields by resource id and clears them on unbind,
 * with the same required lookups and the same failure on a second unbind as the comment screen
 * binding. There are no header or video views here, and the footer view is bound under a different
 * field name and type.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.refresh.LoadMoreRecyclerView;

import quarador.android.a878.R;

public class CommentReplyActivity_ViewBinding implements Unbinder
{
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private CommentReplyActivity target;

    public CommentReplyActivity_ViewBinding(CommentReplyActivity target, View source)
    {
        this.target = target;
        
        // Each lookup is required, so a missing id or a view of another type fails here instead of
        // leaving a null field.
        target.mainCoverLayout = Utils.findRequiredViewAsType(source, R.id.main_cover_layout, "field 'mainCoverLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_swipelayout, "field 'mSwipeRefreshLayout'",
                                                               SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerview, "field 'recyclerView'", LoadMoreRecyclerView.class);
        // The view with id vCommentFooter is bound as a LinearLayout to commentEditLayout, so the
        // layout must use that type for this id.
        target.commentEditLayout = Utils.findRequiredViewAsType(source, R.id.vCommentFooter, "field 'commentEditLayout'",
                                                                 LinearLayout.class);
        target.boostButton = Utils.findRequiredViewAsType(source, R.id.boost_button, "field 'boostButton'", ImageView.class);
        target.myStarCountView = Utils.findRequiredViewAsType(source, R.id.comment_my_star_count, "field 'myStarCountView'",
                TextView.class);
        target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);
        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'",
                                                         ConstraintLayout.class);
    }

    @Override
    public void unbind()
    {
        CommentReplyActivity target = this.target;
        
        // A second call fails fast instead of silently nulling an already released activity.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        
        target.mainCoverLayout = null;
        target.progressBar = null;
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
