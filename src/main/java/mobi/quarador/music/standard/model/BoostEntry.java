/*
 * Holds one booster of a post, filled either field by field or through the chained with-methods
 * ending in build(). Two builders exist because the data arrives in two ways.
 * BoostUtils.toBoostEntry fills it from the artist feed's star users. BoostUtils.toSuperstarMap
 * fills it from the fan feed's superstar bars, together with rank. Only one of comment and
 * fanFeedComment is expected to be set, depending on which feed the post belongs to.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.feed.model.FeedComment;

/**
 * One fan's superstars on a post (artist feed or fan feed): who boosted, how many stars, the
 * fan's rank among the post's boosters and the fan's latest comment there. Entries are cached per
 * post and user by SysApplication and listed on FeedPost2 and FanFeedBean.
 */
public class BoostEntry {

    public long postId;
    public long userId;
    public long commentId;
    /** Superstars this user gave the post. */
    public int boostCount;
    /** 1-based place among the post's boosters, 0 when not ranked. */
    public int rank;
    public String displayName;
    public String portraitUrl;
    public boolean superFan;
    public boolean artist;
    /** Latest comment on an artist feed post. */
    public FeedComment comment;
    /** Latest comment on a fan feed post. */
    public FanFeedComment fanFeedComment;

    /**
     * Leaves postId at 0 until a caller sets it.
     */
    public BoostEntry() {
    }

    public BoostEntry(long postId) {
        this.postId = postId;
    }

    /**
     * Ends the field-by-field setup of a new entry; the entry itself is the result.
     */
    public BoostEntry build() {
        return this;
    }

    public BoostEntry withCommentId(long commentId) {
        this.commentId = commentId;
        return this;
    }

    public BoostEntry withComment(FanFeedComment comment) {
        this.fanFeedComment = comment;
        return this;
    }

    /**
     * Keeps the comment and its id together.
     */
    public void setComment(FeedComment comment) {
        this.comment = comment;
        // A null comment, or one without an id, replaces the comment but leaves the earlier
        // commentId as it was.
        if (comment != null && comment.getCommentId() != null) {
            this.commentId = comment.getCommentId();
        }
    }
}
