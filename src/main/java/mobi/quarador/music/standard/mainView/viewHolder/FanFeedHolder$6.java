package mobi.quarador.music.standard.mainView.viewHolder;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Delete confirmation. The left button cancels; the right button deletes on the server, and
 * FanFeedHolder$7 removes the row only on success.
 */
final class FanFeedHolder$6 implements TwoButtonListener {
  final FanFeedHolder holder;
  final FanFeedBean post;

  FanFeedHolder$6(FanFeedHolder holder, FanFeedBean post) {
    this.holder = holder;
    this.post = post;
  }

  @Override
  public final void onLeftClick() {
  }

  @Override
  public final void onRightClick() {
    ApiCenter.getInstance().deletePost(post.postId, new FanFeedHolder$7(holder, post));
  }
}
