package mobi.quarador.music.standard.mainView.viewHolder;

import android.widget.Toast;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

/**
 * Result of deleting a post. Success removes it from the adapter. An error shows a toast, using
 * the same string as block failures, and keeps the post.
 */
final class FanFeedHolder$7 implements ApiCallback {
  final FanFeedHolder holder;
  final FanFeedBean post;

  FanFeedHolder$7(FanFeedHolder holder, FanFeedBean post) {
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
