/*
 * Binds one comment row of the tutorial comment list by passing each call on to the
 * NotzzCommentViewHolder bind methods. Every delegating method adds null as the last argument. The
 * holder keeps its own context and adapter, and it reads the hidden-fan set when it is built.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedStarUser;

import org.joda.time.DateTime;

import java.util.List;
import java.util.Set;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.adapter.TutorialCommentAdapter;

/**
 * Comment row of the tutorial comment list: a NotzzCommentViewHolder that TutorialCommentAdapter
 * binds itself, without sticker taps or reply links.
 */
public final class TutorialNotzzCommentViewHolder extends NotzzCommentViewHolder {

    public final Context context;
    public final TutorialCommentAdapter adapter;
    /**
     * Users hidden by this device; their replies are not shown.
     */
    public final Set<Long> blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();

    public TutorialNotzzCommentViewHolder(TutorialCommentAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.context = itemView.getContext();
        this.adapter = adapter;
    }

    public void bindComment(long commentId, FeedStarUser author, boolean isCommentMessage,
                            FeedMessageContext messageContext, DateTime createdAt, EditText mentionEditText) {
        bindContent(commentId, author, isCommentMessage, messageContext, createdAt, mentionEditText, null);
    }

    public void bindReplies(List<FeedReply> replies, EditText mentionEditText) {
        bindReplies(replies, mentionEditText, null);
    }

    public void setReplyMoreCount(int count) {
        bindReplyMore(count, null);
    }
}
