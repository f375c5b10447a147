/*
 * Holds four boolean switches, read from camelCase keys, for posting and commenting in the feed
 * and the fan feed.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FeedConfig {
    /**
     * An absent key leaves the boolean false, so each switch is true only when the JSON says so.
     */
    @Expose
    @SerializedName("feedPostEnable")
    public boolean feedPostEnable;

    @Expose
    @SerializedName("feedCommentEnable")
    public boolean feedCommentEnable;

    @Expose
    @SerializedName("fanFeedPostEnable")
    public boolean fanFeedPostEnable;

    @Expose
    @SerializedName("fanFeedCommentEnable")
    public boolean fanFeedCommentEnable;

    public final boolean isFeedPostEnable() {
        return feedPostEnable;
    }

    public final boolean isFeedCommentEnable() {
        return feedCommentEnable;
    }

    public final boolean isFanFeedPostEnable() {
        return fanFeedPostEnable;
    }

    public final boolean isFanFeedCommentEnable() {
        return fanFeedCommentEnable;
    }
}
