package mobi.quarador.music.standard.mainView.viewHolder;

import com.evtelin.Property;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Confirmation for unhiding a user. Cancel does nothing, and only the confirm button tracks and
 * unhides.
 */
final class FanFeedCommentHolder$6 implements TwoButtonListener {
    final FanFeedCommentHolder holder;
    final long postId;
    final long commentId;
    final long userId;
    final String longPressTapped;

    FanFeedCommentHolder$6(FanFeedCommentHolder holder, long postId, long commentId, long userId, String longPressTapped) {
        this.holder = holder;
        this.postId = postId;
        this.commentId = commentId;
        this.userId = userId;
        this.longPressTapped = longPressTapped;
    }

    @Override
    public final void onLeftClick() {

    }

    @Override
    public final void onRightClick() {
        Property property = new Property()
                .withPostId(postId)
                .withCommentId(commentId)
                .withUserId(userId);
        // Tracked before unhiding, with the sheet tag from the long press that opened this dialog.
        SysApplication.getInstance().analyticsClient.track(longPressTapped, property.withOption("unhide"));
        SysApplication.getInstance().hideFansViewModel.unhideFan(userId);
    }
}
