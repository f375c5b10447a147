package mobi.quarador.music.standard.mainView.viewHolder;

import io.swagger.client.fanfeed.model.FanFeedComment;

import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Block-reason dialog: the left button sends the spam label and the right sends the abusive label.
 * The localized button text itself is the reason.
 */
final class FanFeedCommentHolder$3$1 implements TwoButtonListener {
    final String abusive;
    final FanFeedCommentHolder$3 outer;
    final FanFeedComment comment;
    final String spam;

    FanFeedCommentHolder$3$1(FanFeedCommentHolder$3 outer, FanFeedComment comment, String spam, String abusive) {
        this.outer = outer;
        this.comment = comment;
        this.spam = spam;
        this.abusive = abusive;
    }

    @Override
    public final void onLeftClick() {
        FanFeedCommentHolder$3.blockComment(this.outer, this.comment, spam);
    }

    @Override
    public final void onRightClick() {
        FanFeedCommentHolder$3.blockComment(this.outer, this.comment, abusive);
    }
}
