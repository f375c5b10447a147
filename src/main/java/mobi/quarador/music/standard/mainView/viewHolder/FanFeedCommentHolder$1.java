package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;
import android.widget.EditText;

import com.evtelin.Property;

import io.swagger.client.fanfeed.model.FanFeedContent;

import mobi.quarador.music.api.ApiCallback;

import org.json.JSONObject;

/**
 * Completes a server translation request started by translateComment.
 */
final class FanFeedCommentHolder$1 implements ApiCallback {
    final FanFeedCommentHolder holder;
    final View.OnClickListener articonClick;
    final FanFeedContent content;
    final EditText commentEdit;
    final long commentId;
    final String userName;
    final String translationTag;
    final Property property;

    FanFeedCommentHolder$1(FanFeedCommentHolder holder, FanFeedContent content, String userName, EditText commentEdit, View.OnClickListener articonClick, long commentId, String translationTag, Property property) {
        this.holder = holder;
        this.content = content;
        this.userName = userName;
        this.commentEdit = commentEdit;
        this.articonClick = articonClick;
        this.commentId = commentId;
        this.translationTag = translationTag;
        this.property = property;
    }

    @Override
    public final void onSuccess(Object result) {
        // The server JSON replaces the article, then switchTranslation flips it. Rebinding the
        // click means later taps toggle locally and do not fetch again. Results that are not JSON
        // objects leave the article unchanged.
        if (result instanceof JSONObject) {
            this.content.setArticle(result.toString());
            this.holder.switchTranslation(this.content, this.userName, this.commentEdit, this.articonClick, this.commentId, this.translationTag, this.property);
            this.holder.translateTextView.setOnClickListener((view) -> this.holder.switchTranslation(this.content, this.userName, this.commentEdit, this.articonClick, this.commentId, this.translationTag, this.property));
        }
        showTranslateButton();
    }

    @Override
    public final void onError(Object result) {
        showTranslateButton();
    }

    /**
     * Runs on success and on error so the spinner never stays up.
     */
    private void showTranslateButton() {
        this.holder.translateTextView.setVisibility(View.VISIBLE);
        this.holder.pbTranslate.setVisibility(View.GONE);

    }
}
