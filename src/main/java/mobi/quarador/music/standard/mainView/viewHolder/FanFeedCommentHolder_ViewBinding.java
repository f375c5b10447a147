/*
 * Connects FanFeedCommentHolder's view fields to a comment row layout and routes long presses on
 * seven of those views to the holder's onLongClick. Each required view is looked up by id, and the
 * constructor fails if any is missing or has the wrong type. Views are bound as plain View where
 * the field needs no specific type, and cast to ImageView, TextView or ProgressBar otherwise. The
 * seven long-press views are also kept in this binding so unbind can remove their listeners after
 * clearing every field. unbind may run only once.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class FanFeedCommentHolder_ViewBinding implements Unbinder {
    private FanFeedCommentHolder target;

    /**
     * These seven references exist only so unbind can detach the long-click listeners; the other
     * bound views have no listener and need none.
     */
    private View commentLayoutView;

    private View iconView;

    private View messageView;

    private View articonView;

    private View replyView;

    private View timeView;

    private View replyMoreView;

    public FanFeedCommentHolder_ViewBinding(final FanFeedCommentHolder target, View view) {
        this.target = target;

        // The outer comment layout is bound as a plain View and is both a field and a long-press
        // source.
        View view1 = Utils.findRequiredView(view, R.id.comment_layout, "field 'commentLayout' and method 'onLongClick'");
        target.commentLayout = view1;
        commentLayoutView = view1;
        // The pressed view p0 is ignored and onLongClick takes no arguments, so a long press on
        // any of the seven views is handled the same way. Its boolean result is returned to
        // Android, where true consumes the press so it is not also treated as a click.
        view1.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        View view2 = Utils.findRequiredView(view, R.id.comment_icon, "field 'iconImageView' and method 'onLongClick'");
        target.iconImageView = Utils.castView(view2, R.id.comment_icon, "field 'iconImageView'", ImageView.class);
        iconView = view2;
        view2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        // sub_icon is bound without a cast and without a listener, so long-pressing it does
        // nothing in this binding.
        target.subIconView = Utils.findRequiredView(view, R.id.sub_icon, "field 'subIconView'");
        View view3 = Utils.findRequiredView(view, R.id.comment_message, "field 'messageTextView' and method 'onLongClick'");
        target.messageTextView = Utils.castView(view3, R.id.comment_message, "field 'messageTextView'", TextView.class);
        messageView = view3;
        view3.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        // These handlers are plain OnLongClickListeners rather than debounced ones; each long
        // press reaches the holder.
        View view4 = Utils.findRequiredView(view, R.id.comment_articon, "field 'articonImageView' and method 'onLongClick'");
        target.articonImageView = Utils.castView(view4, R.id.comment_articon, "field 'articonImageView'", ImageView.class);
        articonView = view4;
        view4.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        View view5 = Utils.findRequiredView(view, R.id.comment_reply, "field 'replyButton' and method 'onLongClick'");
        target.replyButton = Utils.castView(view5, R.id.comment_reply, "field 'replyButton'", TextView.class);
        replyView = view5;
        view5.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        View view6 = Utils.findRequiredView(view, R.id.comment_time, "field 'timeTextView' and method 'onLongClick'");
        target.timeTextView = Utils.castView(view6, R.id.comment_time, "field 'timeTextView'", TextView.class);
        timeView = view6;
        view6.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        View view7 = Utils.findRequiredView(view, R.id.comment_reply_more, "field 'replyMoreTextView' and method 'onLongClick'");
        target.replyMoreTextView = Utils.castView(view7, R.id.comment_reply_more, "field 'replyMoreTextView'", TextView.class);
        replyMoreView = view7;
        view7.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        // From here on the views are fields only, used by the holder for translation progress,
        // delete and block actions, superstar rank and count, a debug id and the reply preview.
        target.translateTextView = Utils.findRequiredViewAsType(view, R.id.comment_translate, "field 'translateTextView'", TextView.class);
        target.pbTranslate = Utils.findRequiredViewAsType(view, R.id.pbTranslate, "field 'pbTranslate'", ProgressBar.class);
        target.deleteLayout = Utils.findRequiredView(view, R.id.comment_delete_layout, "field 'deleteLayout'");
        target.blockLayout = Utils.findRequiredView(view, R.id.comment_block_layout, "field 'blockLayout'");
        target.rankTextView = Utils.findRequiredViewAsType(view, R.id.superstar_rank, "field 'rankTextView'", TextView.class);
        target.superstarLayout = Utils.findRequiredView(view, R.id.superstar_layout, "field 'superstarLayout'");
        target.superstarCount = Utils.findRequiredViewAsType(view, R.id.superstar_count, "field 'superstarCount'", TextView.class);
        target.debugId = Utils.findRequiredViewAsType(view, R.id.debug_id, "field 'debugId'", TextView.class);
        // The superStarOptionLayout field is filled from the vBoostOptionLayout id; the field name
        // and the id differ.
        target.superStarOptionLayout = Utils.findRequiredView(view, R.id.vBoostOptionLayout, "field 'superStarOptionLayout'");
        target.replyLayout = Utils.findRequiredView(view, R.id.comment_reply_layout, "field 'replyLayout'");
        target.replyMessageTextView = Utils.findRequiredViewAsType(view, R.id.comment_reply_message, "field 'replyMessageTextView'", TextView.class);
        target.replyArticonImageView = Utils.findRequiredViewAsType(view, R.id.comment_reply_articon, "field 'replyArticonImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        FanFeedCommentHolder target = this.target;
        // target is nulled on the first unbind, so a second call throws here instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each of the twenty bound fields is nulled so the holder no longer holds the row's views.
        target.commentLayout = null;
        target.iconImageView = null;
        target.subIconView = null;
        target.messageTextView = null;
        target.articonImageView = null;
        target.replyButton = null;
        target.timeTextView = null;
        target.replyMoreTextView = null;
        target.translateTextView = null;
        target.pbTranslate = null;
        target.deleteLayout = null;
        target.blockLayout = null;
        target.rankTextView = null;
        target.superstarLayout = null;
        target.superstarCount = null;
        target.debugId = null;
        target.superStarOptionLayout = null;
        target.replyLayout = null;
        target.replyMessageTextView = null;
        target.replyArticonImageView = null;

        // Each long-click listener is removed before its reference is dropped, so the views stop
        // pointing back at the holder through the anonymous listeners.
        commentLayoutView.setOnLongClickListener(null);
        commentLayoutView = null;
        iconView.setOnLongClickListener(null);
        iconView = null;
        messageView.setOnLongClickListener(null);
        messageView = null;
        articonView.setOnLongClickListener(null);
        articonView = null;
        replyView.setOnLongClickListener(null);
        replyView = null;
        timeView.setOnLongClickListener(null);
        timeView = null;
        replyMoreView.setOnLongClickListener(null);
        replyMoreView = null;
    }
}
