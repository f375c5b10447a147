/*
 * Holds one fan feed post. BoostUtils.toFanFeedBean flattens the content metadata into imageUrl,
 * videoUrl, thumbnailUrl and trackingUrl. BoostUtils.applySuperstarMap or cacheStars later fills
 * boostEntries. As a VideoItem, it exposes its id as a video id only when the media is video. Both
 * list getters re-create their list when a caller has set the public field to null, so readers
 * never get null.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedContent;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.video.VideoItem;

/**
 * A fan feed post as the app keeps it, flattened from the server's FanFeedPost by
 * BoostUtils.toFanFeedBean, plus the comments and boosters loaded for it.
 */
public class FanFeedBean implements CommentList, VideoItem {

    /** Media types of the content. */
    public static final int MEDIA_VIDEO = 1;
    /**
     * Any other value, including 0 when the content has no type, counts as text.
     */
    public static final int MEDIA_IMAGE = 3;

    public long id;
    public long authorId;
    public String authorName;
    public String authorAvatar;
    public boolean isSuperfan;
    /** Creation time in milliseconds. */
    public long createdAt;
    public FanFeedContent content;
    public int mediaType;
    /** Media processing state; 3 while the media is not ready. */
    public int status;
    public String imageUrl;
    public String thumbnailUrl;
    public String videoUrl;
    public String trackingUrl;
    /** Media size in pixels; 0 while unknown, and the row then shows a square thumbnail. */
    public int width;
    public int height;
    public String shareUrl;
    public int commentCount;
    /** Comments this device added since the post was loaded. */
    public int localCommentCount;
    /** Superstars the post received in all. */
    public int starCount;
    /** Superstars the signed-in user gave the post. */
    public int myStarCount;
    /** Start index of the fan feed page that follows this post, which the list loads more from. */
    public int pageNo;
    /**
     * Starts as the comments sent with the post; toFanFeedBean copies them into a new list.
     */
    public List<FanFeedComment> comments = new ArrayList<>();
    /** The post's boosters, ranked. */
    public List<BoostEntry> boostEntries = new ArrayList<>();
    /** True once the boosters were fetched from the server. */
    public boolean fansLoaded;
    /** All server fields of the post, shown on debug builds. */
    public String debugInfo;

    public List<FanFeedComment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public List<BoostEntry> getBoostEntries() {
        if (boostEntries == null) {
            boostEntries = new ArrayList<>();
        }
        return boostEntries;
    }

    /**
     * The tracking name of the media type: video, image or text.
     */
    public String getTypeName() {
        switch (mediaType) {
            case MEDIA_VIDEO: return "video";
            case MEDIA_IMAGE: return "image";
            // Catches every value other than 1 and 3, so an unknown media type is tracked as text.
            default: return "text";
        }
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    @Override
    public String getVideoId() {
        // Images and text give null, so the video player treats only video posts as playable.
        return mediaType == MEDIA_VIDEO ? String.valueOf(id) : null;
    }

    @Override
    public long getFeedId() {
        return id;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String getTrackingUrl() {
        return trackingUrl;
    }
}
