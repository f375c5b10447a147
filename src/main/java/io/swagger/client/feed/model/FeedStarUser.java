/*
 * Maps one user's boost of a feed post onto a Gson bean: each JSON key named in SerializedName
 * fills the private field of the same name. Each field is read through a getter and written either
 * by a void setter or by a same-named method that returns this, so calls can be chained. equals,
 * hashCode and toString all walk the same nine fields, so a field added here has to be added to
 * all three to keep equal objects hashing alike and printing fully.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

import org.joda.time.DateTime;

/**
 * the star user of this post
 */
@ApiModel(description = "the star user of this post")
public class FeedStarUser {
  
  @SerializedName(value = "displayName")
  private String displayName = null;
  @SerializedName(value = "userId")
  private Long userId = null;
  @SerializedName(value = "portraitUrl")
  private String portraitUrl = null;
  @SerializedName(value = "postId")
  private Long postId = null;
  @SerializedName(value = "latestCommentId")
  private Long latestCommentId = null;
  /**
   * Boxed Integer, so it is null when the payload omits the key; callers unboxing to int have to
   * check for null first.
   */
  @SerializedName(value = "superstarCount")
  private Integer superstarCount = null;
  /**
   * Starts false rather than null. Because the class has a no-arg constructor, Gson keeps this
   * value when the JSON has no artist key, but an explicit JSON null still overwrites it with
   * null.
   */
  @SerializedName(value = "artist")
  private Boolean artist = false;
  /**
   * Same default as artist, so getSuperFan returns false, not null, for a payload that leaves the
   * key out.
   */
  @SerializedName(value = "superFan")
  private Boolean superFan = false;
  @SerializedName(value = "createdAt")
  private DateTime createdAt = null;

  /**
   * the display name of the user
   * @return displayName
   **/
  @ApiModelProperty(value = "the display name of the user")
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  /**
   * Chaining form of setDisplayName: it assigns and returns this, so new
   * FeedStarUser().displayName("a").userId(7L) builds an object in one expression.
   */
  public FeedStarUser displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   * the user id from the system
   * @return userId
   **/
  @ApiModelProperty(value = "the user id from the system")
  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }
  
  public FeedStarUser userId(Long userId) {
    this.userId = userId;
    return this;
  }

  /**
   * the portrait url
   * @return portraitUrl
   **/
  @ApiModelProperty(value = "the portrait url")
  public String getPortraitUrl() {
    return portraitUrl;
  }

  public void setPortraitUrl(String portraitUrl) {
    this.portraitUrl = portraitUrl;
  }
  
  public FeedStarUser portraitUrl(String portraitUrl) {
    this.portraitUrl = portraitUrl;
    return this;
  }

  /**
   * the id of the post.
   * @return postId
   **/
  @ApiModelProperty(value = "the id of the post.")
  public Long getPostId() {
    return postId;
  }

  public void setPostId(Long postId) {
    this.postId = postId;
  }
  
  public FeedStarUser postId(Long postId) {
    this.postId = postId;
    return this;
  }

  /**
   * the comment id of the latest comment that the user adds.
   * @return latestCommentId
   **/
  @ApiModelProperty(value = "the comment id of the latest comment that the user adds.")
  public Long getLatestCommentId() {
    return latestCommentId;
  }

  public void setLatestCommentId(Long latestCommentId) {
    this.latestCommentId = latestCommentId;
  }
  
  public FeedStarUser latestCommentId(Long latestCommentId) {
    this.latestCommentId = latestCommentId;
    return this;
  }

  /**
   * the super star count that the user boosts the post
   * @return superstarCount
   **/
  @ApiModelProperty(value = "the super star count that the user boosts the post")
  public Integer getSuperstarCount() {
    return superstarCount;
  }

  public void setSuperstarCount(Integer superstarCount) {
    this.superstarCount = superstarCount;
  }
  
  public FeedStarUser superstarCount(Integer superstarCount) {
    this.superstarCount = superstarCount;
    return this;
  }

  /**
   * the user is an artist or not
   * @return artist
   **/
  @ApiModelProperty(value = "the user is an artist or not")
  public Boolean getArtist() {
    return artist;
  }

  public void setArtist(Boolean artist) {
    this.artist = artist;
  }
  
  public FeedStarUser artist(Boolean artist) {
    this.artist = artist;
    return this;
  }

  /**
   * the user is a super fan or not
   * @return superFan
   **/
  @ApiModelProperty(value = "the user is a super fan or not")
  public Boolean getSuperFan() {
    return superFan;
  }

  public void setSuperFan(Boolean superFan) {
    this.superFan = superFan;
  }
  
  public FeedStarUser superFan(Boolean superFan) {
    this.superFan = superFan;
    return this;
  }

  /**
   * boost record created time in UTC
   * @return createdAt
   **/
  @ApiModelProperty(value = "boost record created time in UTC")
  public DateTime getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(DateTime createdAt) {
    this.createdAt = createdAt;
  }
  
  public FeedStarUser createdAt(DateTime createdAt) {
    this.createdAt = createdAt;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    // The identity check skips the field-by-field comparison when both references point at the
    // same object.
    if (this == o) {
      return true;
    }
    // Compares classes with getClass rather than instanceof, so an instance of a subclass is never
    // equal to a plain FeedStarUser, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FeedStarUser starUser = (FeedStarUser) o;
    // Compares all nine fields through ObjectsCompat.equal, and the && chain stops at the first
    // field that differs.
    return ObjectsCompat.equal(this.displayName, starUser.displayName) &&
        ObjectsCompat.equal(this.userId, starUser.userId) &&
        ObjectsCompat.equal(this.portraitUrl, starUser.portraitUrl) &&
        ObjectsCompat.equal(this.postId, starUser.postId) &&
        ObjectsCompat.equal(this.latestCommentId, starUser.latestCommentId) &&
        ObjectsCompat.equal(this.superstarCount, starUser.superstarCount) &&
        ObjectsCompat.equal(this.artist, starUser.artist) &&
        ObjectsCompat.equal(this.superFan, starUser.superFan) &&
        ObjectsCompat.equal(this.createdAt, starUser.createdAt);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares; the two lists must stay in step or equal
    // objects could land in different hash buckets.
    return ObjectsCompat.hash(displayName, userId, portraitUrl, postId, latestCommentId, superstarCount, artist, superFan, createdAt);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Builds a header line, then one "    name: value" line per field, then a closing brace.
    sb.append("class FeedStarUser {\n");
    
    sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    portraitUrl: ").append(toIndentedString(portraitUrl)).append("\n");
    sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
    sb.append("    latestCommentId: ").append(toIndentedString(latestCommentId)).append("\n");
    sb.append("    superstarCount: ").append(toIndentedString(superstarCount)).append("\n");
    sb.append("    artist: ").append(toIndentedString(artist)).append("\n");
    sb.append("    superFan: ").append(toIndentedString(superFan)).append("\n");
    sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null instead of causing a dereference.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four more spaces, so a nested object's multi-line dump
    // lines up under its field: "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }".
    return o.toString().replace("\n", "\n    ");
  }

}
