package mobi.quarador.music.standard.mainView.viewHolder;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Confirmation for hiding a user. The left button (cancel) does nothing.
 */
final class FanFeedCommentHolder$5 implements TwoButtonListener {
    final FanFeedCommentHolder holder;
    final long userId;

    FanFeedCommentHolder$5(FanFeedCommentHolder holder, long userId) {
        this.holder = holder;
        this.userId = userId;
    }

    @Override
    public final void onLeftClick() {

    }

    @Override
    public final void onRightClick() {
        // Adds the user to the hidden set used by the holders' blockedUserIds checks.
        SysApplication.getInstance().hideFansViewModel.hideFan(userId);
    }
}
