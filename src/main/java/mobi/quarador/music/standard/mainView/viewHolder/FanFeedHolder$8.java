package mobi.quarador.music.standard.mainView.viewHolder;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Hide confirmation. The left button cancels; the right button asks the server to hide the post,
 * and FanFeedHolder$9 handles the removal.
 */
final class FanFeedHolder$8 implements TwoButtonListener {
  final FanFeedHolder holder;
  final FanFeedBean post;

  FanFeedHolder$8(FanFeedHolder holder, FanFeedBean post) {
    this.holder = holder;
    this.post = post;
  }

  @Override
  public final void onLeftClick() {
  }

  @Override
  public final void onRightClick() {
    ApiCenter.getInstance().hidePost(post.postId, new FanFeedHolder$9(holder, post));
  }
}
