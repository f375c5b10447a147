package mobi.quarador.music.standard.mainView.viewHolder;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Block-reason dialog. The left button blocks the author as spam and the right as abusive, using
 * strings read when the menu was built. Both report to FanFeedHolder$5.
 */
final class FanFeedHolder$4 implements TwoButtonListener {
  final FanFeedHolder holder;
  final FanFeedBean post;
  final String spamReason;
  final String abusiveReason;

  FanFeedHolder$4(FanFeedHolder holder, FanFeedBean post, String blockMessage, String unblockMessage) {
    this.holder = holder;
    this.post = post;
    this.spamReason = blockMessage;
    this.abusiveReason = unblockMessage;
  }

  @Override
  public final void onLeftClick() {
    ApiCenter.getInstance().blockPostAuthor(post.postId, spamReason, new FanFeedHolder$5(holder, post));
  }

  @Override
  public final void onRightClick() {
    ApiCenter.getInstance().blockPostAuthor(post.postId, abusiveReason, new FanFeedHolder$5(holder, post));
  }
}
