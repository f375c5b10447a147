/*
 * Requests server translations of feed posts and comments and decides whether a text should be
 * offered for translation. Each result is written into the item's message context before the
 * TwoStateCallback gets onStart; failures call onStop. shouldTranslate compares the text's
 * language with the device language cached by getMobileLang, then applies artist or remote-config
 * rules.
 */
package mobi.quarador.music.standard.util;

import android.text.TextUtils;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetTranslationResponse;
import io.swagger.client.feed.model.FeedMessageContext;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FeedPost2;

public final class TranslationUtil {
    /**
     * Filled on first use from the Language string resource and then reused, so it does not follow
     * a locale change while this object lives.
     */
    private String mobileLang;

    public enum TranslationType {FEED_POST, FEED_COMMENT, FANFEED_POST, FANFEED_COMMENT}

    /**
     * Same success and failure handling as the comment and reply callbacks, but inline. post must
     * be non-null, since its id is read before the request is sent.
     */
    public void translatePost(final FeedPost2 post, final TwoStateCallback callback) {
        final long postId = post.getPostId();
        ApiCenter.getInstance().translatePost(postId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                FeedGetTranslationResponse response = (FeedGetTranslationResponse) result;
                FeedMessageContext data = response.getData();
                post.getContext().setTranslatedMessage(data.getTranslatedMessage());
                if (callback != null) {
                    callback.onStart();
                }

                new StringBuilder().append("feedTranslate - use Server API finished").append(" - postId: ").append(postId)
                        .append(", msg: ").append(data.getMessage())
                        .append(", transMsg: ").append(data.getTranslatedMessage());
            }

            @Override
            public void onError(Object error) {
                if (callback != null) {
                    callback.onStop();
                }
            }
        });
    }

    /**
     * Fetches a comment's translation; CommentTranslationCallback stores it on the comment's
     * context and reports to callback.
     */
    public void translateSingleComment(final FeedComment comment, final TwoStateCallback callback, Long commentId) {
        // commentId must not be null: it is unboxed for the callback's long parameter before the
        // request goes out.
        ApiCenter.getInstance().getFeedApi().translateComment2(comment.getPostId(), commentId,
                new CommentTranslationCallback(this, comment, callback, commentId));
    }

    private static String getSystemLanguage() {
        return SysApplication.getInstance().getString(R.string.Language);
    }

    public String getMobileLang() {

        if (mobileLang == null) {
            mobileLang = getSystemLanguage();
            new StringBuilder().append("getMobileLang: ").append(mobileLang);
        }
        return mobileLang;
    }

    /**
     * Three checks come first: lang is non-empty, it differs from the device language, and the
     * post is not the current user's. Artists then get a translation only when allProviding is
     * false; everyone else follows the config flag for postType. Example: a non-artist seeing
     * another user's FEED_COMMENT in "ja" on an "en" device gets feedCommentEnable.
     */
    public boolean shouldTranslate(long postUserId, boolean allProviding, String lang, TranslationType postType) {
        if (!TextUtils.isEmpty(lang) && !lang.equals(getMobileLang()) && SysApplication.userId != postUserId) {
            if (SysApplication.getInstance().isArtist()) {
                return !allProviding;
            } else {
                boolean translable;
                switch (postType) {
                    case FEED_POST:
                        translable = ConfigManager.config.translation.feedPostEnable;
                        break;
                    case FEED_COMMENT:
                        translable = ConfigManager.config.translation.feedCommentEnable;
                        break;
                    case FANFEED_POST:
                        translable = ConfigManager.config.translation.fanFeedPostEnable;
                        break;
                    case FANFEED_COMMENT:
                        translable = ConfigManager.config.translation.fanFeedCommentEnable;
                        break;
                    default:
                        translable = false;
                }
                return translable;
            }
        }
        return false;
    }
}
