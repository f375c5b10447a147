package mobi.quarador.music.standard.mainView.viewHolder;

import android.widget.Toast;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

/**
 * Result of blocking a post's author. Success removes the post from the feed. An error only shows
 * a toast and keeps the post.
 */
final class FanFeedHolder$5 implements ApiCallback {
  final FanFeedHolder holder;
  final FanFeedBean post;

  FanFeedHolder$5(FanFeedHolder holder, FanFeedBean post) {
    this.holder = holder;
    this.post = post;
  }

  @Override
  public final void onSuccess(Object data) {
    holder.feedAdapter.removePost(post);
  }

  @Override
  public final void onError(Object error) {
    ToastUtil.makeToastRes(holder.context, R.string.feed_block_notify, Toast
            .LENGTH_SHORT).show();
  }
}
