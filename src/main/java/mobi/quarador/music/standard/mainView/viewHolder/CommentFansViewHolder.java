/*
 * A clicked button changes its label through setExpanded after asking or telling the
 * CommentActionCallback. Calling setExpanded directly only sets the flag and label, so the adapter
 * can restore the state on rebind without calling back.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import quarador.android.a878.R;

import mobi.quarador.music.standard.mainView.adapter.CommentActionCallback;

/**
 * The bar between the comments and the top fans of a comment list: its button shows more top fans
 * (through the adapter's CommentActionCallback) while more can be shown, and fewer once all are.
 * It also shows the server's notes on the comment and star-user lists, when there are any.
 */
public final class CommentFansViewHolder extends RecyclerView.ViewHolder {

    private final CommentActionCallback callback;
    private final TextView moreButton;
    private final TextView commentTimeText;
    private final TextView starUserTimeText;
    /**
     * True while the button shows more fans, false while it shows fewer.
     */
    private boolean expandable;

    public CommentFansViewHolder(View itemView) {
        // Without a callback, the button never reacts to clicks.
        this(null, itemView);
    }

    public CommentFansViewHolder(CommentActionCallback callback, View itemView) {
        super(itemView);
        this.callback = callback;
        // These casts fail with ClassCastException if the layout's ids name views that are not
        // TextViews.
        moreButton = (TextView) itemView.findViewById(R.id.super_bar_more);
        commentTimeText = (TextView) itemView.findViewById(R.id.super_bar_comment_time);
        starUserTimeText = (TextView) itemView.findViewById(R.id.super_bar_star_user_time);
        moreButton.setOnClickListener(this::onMoreClick);
    }

    private void onMoreClick(View view) {
        if (callback == null) {
            return;
        }
        if (expandable) {
            // While showing more, the label stays on more as long as the callback reports options
            // visible, and turns to fewer otherwise.
            setExpanded(callback.isOptionVisible());
        } else {
            // While showing fewer, the callback hides the options and the label goes back to more.
            callback.hideOptions();
            setExpanded(true);
        }
    }

    public void setExpanded(boolean expandable) {
        this.expandable = expandable;
        // Sets the flag and label only; the callback is not called.
        moreButton.setText(expandable ? R.string.super_bar_more_fans : R.string.super_bar_fewer_fans);
    }

    public void setButtonVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCommentTime(String text) {
        showNote(commentTimeText, text);
    }

    public void setStarUserTime(String text) {
        showNote(starUserTimeText, text);
    }

    private static void showNote(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the note, so no blank line is left.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
