package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;

import io.swagger.client.fanfeed.model.FanFeedContent;

import mobi.quarador.music.api.ApiCallback;

import org.json.JSONObject;

/**
 * Callback for a server translation. On a JSON result the article is replaced and toggled once,
 * and later taps only toggle locally. The link and spinner are reset either way.
 */
final class FanFeedHolder$1 implements ApiCallback {
  final FanFeedHolder holder;
  final FanFeedContent content;
  final long postId;
  final String authorName;

  FanFeedHolder$1(FanFeedHolder holder, FanFeedContent content, long postId, String authorName) {
    this.holder = holder;
    this.content = content;
    this.postId = postId;
    this.authorName = authorName;
  }

  @Override
  public final void onSuccess(Object data) {
    // A result that is not a JSONObject leaves the article unchanged but still restores the link.
    if (data instanceof JSONObject) {
      content.setArticle(data.toString());
      holder.toggleTranslation(this.postId, content, authorName);
      holder.tvTranslate.setOnClickListener(v -> {
        onTranslateClick(this.postId, content, authorName, v);
      });
    }
    resetTranslateUi();
  }

  private void onTranslateClick(long postId, FanFeedContent content, String userName, View v) {
    holder.toggleTranslation(postId, content, userName);
  }

  @Override
  public final void onError(Object data) {
    resetTranslateUi();
  }

  private void resetTranslateUi() {
    holder.tvTranslate.setVisibility(View.VISIBLE);
    holder.pbTranslate.setVisibility(View.GONE);
  }
}
