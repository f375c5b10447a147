/*
 * Builds the property maps that are attached to analytics events. Each `with` method writes one or
 * a few fixed keys and returns the same map, so calls chain: `new
 * Property().withPostId(7).withLock(true)` gives {postid="7", lock=true}. The `with` methods all
 * write through `addProperty` into this one HashMap, so a later call with the same key replaces
 * the earlier value. Several methods share keys such as "type", "postid", "status", "option" and
 * "source". The finished map is what the trackers' event methods take as `Map<String, Object>`,
 * and each tracker converts the values in its own way.
 */
package com.evtelin;

import java.util.HashMap;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.model.FeedPost2;

public class Property extends HashMap {

  public enum SwipeOption {
    up, down
  }

  public enum PortraitBoostType {
    admin, boosted, unboosted
  }

  public enum PVSource {
    organic, deeplink, activity
  }

  public enum FeedPostBar {
    SELF(0), FAN1(1), FAN2(2), FAN3(3), MORE(4);

    FeedPostBar(int position) {
      this.position = position;
    }

    /**
     * `withFeedPostBar` stores this number under "position", not the constant's name; for example,
     * FAN2 stores 2.
     */
    int position;
  }

  /**
   * Plain `Map.put` calls are routed through `addProperty` so they return this map. A key that is
   * not a String fails the cast with ClassCastException.
   */
  @Override public Property put(Object key, Object value) {
    return addProperty((String) key, value);
  }

  public final Property addProperty(String key, Object value) {
    super.put(key, value);
    return this;
  }

  /**
   * Ids are stored as decimal strings, so 42 becomes "42". By contrast, `withPostIdValue` and
   * `withContextId` store the raw long.
   */
  public final Property withUserId(long userId) {
    return addProperty("userid", String.valueOf(userId));
  }

  public final Property withPostId(long postId) {
    return addProperty("postid", String.valueOf(postId));
  }

  public final Property withCommentId(long commentId) {
    return addProperty("commentid", String.valueOf(commentId));
  }

  public final Property withTagCounts(long tagCounts) {
    return addProperty("tagcounts", tagCounts);
  }

  public final Property withLock(boolean isLocked) {
    return addProperty("lock", isLocked);
  }

  public final Property withFree(boolean isFree) {
    return addProperty("free", isFree);
  }

  public final Property withEnough(boolean isEnough) {
    return addProperty("enough", isEnough);
  }

  public final Property withOption(String option) {
    return addProperty("option", option);
  }

  public final Property withMessage(String message) {
    return addProperty("message", message);
  }

  public final Property withStars(String stars) {
    return addProperty("stars", stars);
  }

  public final Property withCampaign(String campaign) {
    return addProperty("campaign", campaign);
  }

  public final Property withLocation(String location) {
    return addProperty("location", location);
  }

  /**
   * Writes the Integer 6 under "type". `withType` and the post helpers below write a String under
   * the same key, and whichever runs last wins.
   */
  public final Property withDefaultType() {
    return addProperty("type", 6);
  }

  public final Property withRead(boolean read) {
    return addProperty("read", read);
  }

  public final Property withType(String type) {
    return addProperty("type", type);
  }

  public final Property withTarget(long target) {
    return addProperty("target", String.valueOf(target));
  }

  public final Property withAmount(int amount) {
    return addProperty("amount", amount);
  }

  public final Property withReceiver(long receiverId) {
    // The current user's own id is recorded as "self" instead of the number. The comparison uses
    // `SysApplication.userId` as it is when this method is called.
    String receiver = String.valueOf(receiverId == SysApplication.userId ? "self" : String.valueOf(receiverId));
    return addProperty("receiver", receiver);
  }

  /**
   * Writes four keys: mediatype, attachment from `isCustomized`, status from `isLocked`, and lock
   * from `isTooBig` through `withLock`.
   */
  public final Property withMedia(String mediaType, boolean isCustomized, boolean isLocked, boolean isTooBig) {
    return addProperty("mediatype", mediaType)
      .addProperty("attachment", isCustomized)
      .addProperty("status", isLocked)
      .withLock(isTooBig);
  }

  public final Property withUrl(String url) {
    return addProperty("url", url);
  }

  public final Property withSource(String source) {
    return addProperty("source", source);
  }

  public final Property withSuccess(boolean success) {
    return addProperty("success", success);
  }

  public final Property withHint(boolean hint) {
    return addProperty("hint", hint);
  }

  public final Property withStatus(String status) {
    return addProperty("status", status);
  }

  public final Property withCommentSource(long postId, long commentId, PVSource source) {
    return this.withPostId(postId).withCommentId(commentId).addProperty("source", source.toString());
  }

  public final Property withPostSource(long postId, PVSource source) {
    return this.withPostId(postId).addProperty("source", source.toString());
  }

  public final Property withFeedPostBar(long postId, boolean isLocked, FeedPostBar bar) {
    return this.withPostId(postId).withLock(isLocked).addProperty("position", bar.position);
  }

  public final Property withLanguage(String language) {
    return addProperty("language", language);
  }

  public final Property withPostState(long postId, int state) {
    return this.withPostId(postId).addProperty("state", state);
  }

  public final Property withContextId(long contextId) {
    return addProperty("contextid", contextId);
  }

  /**
   * Uses the same key as `withPostId` but keeps the long. The stored type therefore depends on
   * which of the two was called last.
   */
  public final Property withPostIdValue(long postId) {
    return addProperty("postid", postId);
  }

  public final Property withBoostCount(long postId, boolean isLocked, int count) {
    return this.withPostId(postId).withLock(isLocked).addProperty("boostcount", count);
  }

  public final Property withSwipeOption(SwipeOption option) {
    return addProperty("option", option.toString());
  }

  public final Property withPortraitBoost(long postId, long commentId, PortraitBoostType type) {
    return this.withPostId(postId).withCommentId(commentId).addProperty("type", type.toString());
  }

  public final Property withNew(boolean isNew) {
    return addProperty("new", isNew);
  }

  public final Property withAdPost(String postId) {
    // Stores the id string as given, and always adds lock=false and type "ad".
    return addProperty("postid", postId).withLock(false).addProperty("type", "ad");
  }

  /**
   * A null post leaves the map untouched. Otherwise the id and the subscriber-only flag go in as
   * postid and lock, and the post type maps to a lowercase name. Any type outside the four cases
   * stores an empty string under "type", replacing any earlier value.
   */
  public final Property withFeedPost(FeedPost2 feedPost) {
    if (feedPost == null) {
      return this;
    }
    Property property = this.withPostId(feedPost.getPostId()).withLock(feedPost.getSubscriberOnly());
    String postType = "";
    switch (feedPost.getPostType()) {
      case IMAGE: postType = "image"; break;
      case VIDEO: postType = "video"; break;
      case LIVE: postType = "live"; break;
      case AUDIO: postType = "audio"; break;
      default: break;
    }
    return property.addProperty("type", postType);
  }

  /**
   * A null bean leaves the map untouched. Otherwise mediaType 1 stores "video", 3 stores "image",
   * and any other value stores an empty string. The bean's id goes in through `withPostId`.
   */
  public final Property withMediaInfo(FanFeedBean fanFeedBean) {
    if (fanFeedBean == null) {
      return this;
    }
    String postType = "";
    switch (fanFeedBean.mediaType) {
      case 1: postType = "video"; break;
      case 3: postType = "image"; break;
      default: break;
    }
    return this.withPostId(fanFeedBean.id).addProperty("type", postType);
  }
}
