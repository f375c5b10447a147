package mobi.quarador.music.standard.mainView.viewHolder;

import android.widget.Toast;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

/**
 * Result of hiding a post. On success the id is passed to addFanFeedHideId before the row is
 * removed. An error shows a toast and the post stays.
 */
final class FanFeedHolder$9 implements ApiCallback {
  final FanFeedHolder holder;
  final FanFeedBean post;

  FanFeedHolder$9(FanFeedHolder holder, FanFeedBean post) {
    this.holder = holder;
    this.post = post;
  }

  @Override
  public final void onSuccess(Object data) {
    SysApplication.getInstance().addFanFeedHideId(post.postId);
    holder.feedAdapter.removePost(post);
  }

  @Override
  public final void onError(Object error) {
    ToastUtil.makeToastRes(holder.context, R.string.feed_block_notify, Toast
            .LENGTH_SHORT).show();
  }
}
