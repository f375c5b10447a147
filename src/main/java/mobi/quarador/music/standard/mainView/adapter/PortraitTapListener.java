/*
 * Click listener that captures a comment row's data when it is created and, on a tap, forwards it
 * with the tapped view to CommentAdapter's static onPortraitTap. Every captured value is final, so
 * a row that is bound to new data needs a new listener to pass that data on.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.view.View;

import io.swagger.client.feed.model.FeedComment;

import mobi.quarador.music.standard.model.BoostEntry;

public final class PortraitTapListener implements View.OnClickListener {
    private final CommentAdapter commentAdapter;
    private final FeedComment feedComment;
    private final boolean isArtist;
    private final boolean isSuperFan;
    private final boolean isOwnComment;
    private final View portraitView;
    private final View anchorView;
    private final BoostEntry boostEntry;
    private final int position;

    /**
     * The three flags are stored in order as isArtist, isSuperFan (the row may be boosted) and
     * isOwnComment. Swapping them at a call site still compiles.
     */
    public PortraitTapListener(CommentAdapter commentAdapter, FeedComment feedComment, boolean flag, boolean flag1, boolean flag2, View view, View view1, int i, BoostEntry boostentry) {

        this.commentAdapter = commentAdapter;
        this.feedComment = feedComment;
        isArtist = flag;
        isSuperFan = flag1;
        isOwnComment = flag2;
        portraitView = view;
        anchorView = view1;
        position = i;
        boostEntry = boostentry;
    }

    @Override
    public final void onClick(View view) {
        // The tapped view is passed last, separate from the two views captured at construction.
        CommentAdapter.onPortraitTap(commentAdapter, feedComment, isArtist, isSuperFan, isOwnComment, portraitView, anchorView, position, boostEntry, view);
    }
}
