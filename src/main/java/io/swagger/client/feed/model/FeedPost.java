/*
 * Models one post of the artist feed as Gson reads it. Each field takes the JSON key named in its
 * annotation, and the nested context, multimedia, star-user list and top-comment list are read
 * into their own model classes. The post type and status pass through the enum adapters defined at
 * the bottom. All fields start null, so anything the server omits stays null and callers must
 * check before use. equals, hashCode and toString cover all twenty-three fields in declaration
 * order, and the getters return the stored lists and objects themselves rather than copies.
 */
package io.swagger.client.feed.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

import org.joda.time.DateTime;

/**
 * A post of the artist feed.
 */
@ApiModel(description = "A post of the artist feed.")
public class FeedPost {

    /**
     * Boxed Long so an absent id stays null instead of reading as 0; unboxing it unchecked throws.
     */
    @SerializedName("postId")
    private Long postId = null;

    /**
     * Read through PostTypeEnum.Adapter, so a type string this client does not know becomes null
     * here rather than failing the parse of the whole post.
     */
    @SerializedName("postType")
    private PostTypeEnum postType = null;

    /**
     * Same handling as postType: an unknown status string leaves this null, which is distinct from
     * both PROCESSING and READY.
     */
    @SerializedName("postStatus")
    private PostStatusEnum postStatus = null;

    /**
     * Boxed Boolean with three states: true, false, or null when the server omits it; unboxing
     * null throws.
     */
    @SerializedName("subscriberOnly")
    private Boolean subscriberOnly = null;

    /**
     * Three-state like subscriberOnly, so test it with Boolean.TRUE.equals rather than by
     * unboxing.
     */
    @SerializedName("pinned")
    private Boolean pinned = null;

    @SerializedName("label")
    private String label = null;

    /**
     * Nested text object; its own translationToggle starts false, but this whole field is null
     * when the key is missing.
     */
    @SerializedName("context")
    private FeedMessageContext context = null;

    /**
     * Holds the photo URL and its sized variants; the photo's pixel size is kept separately in
     * mediaWidth and mediaHeight.
     */
    @SerializedName("multimedia")
    private FeedMultimedia multimedia = null;

    @SerializedName("videoUrl")
    private String videoUrl = null;

    /**
     * Video size and photo size are separate pairs, so a post can carry one pair with the other
     * left null.
     */
    @SerializedName("videoWidth")
    private Integer videoWidth = null;

    @SerializedName("videoHeight")
    private Integer videoHeight = null;

    /**
     * Photo pixel size; the photo URLs themselves live in multimedia.
     */
    @SerializedName("mediaWidth")
    private Integer mediaWidth = null;

    @SerializedName("mediaHeight")
    private Integer mediaHeight = null;

    @SerializedName("trackingUrl")
    private String trackingUrl = null;

    /**
     * Stored as received; no link parsing happens in this class.
     */
    @SerializedName("sharedUrl")
    private String sharedUrl = null;

    @SerializedName("deepLink")
    private String deepLink = null;

    /**
     * The counts are boxed, so a missing count is null, not 0, and adding to one unchecked throws.
     */
    @SerializedName("engagementCount")
    private Integer engagementCount = null;

    @SerializedName("commentCount")
    private Integer commentCount = null;

    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    @SerializedName("me")
    private FeedPostMe me = null;

    /**
     * Read as a list of FeedStarUser; an empty JSON array gives an empty list, and a missing key
     * gives null.
     */
    @SerializedName("starUsers")
    private List<FeedStarUser> starUsers = null;

    /**
     * Embedded comments read as FeedComment objects; no code here ties this list's size to
     * commentCount.
     */
    @SerializedName("topComments")
    private List<FeedComment> topComments = null;

    /**
     * Joda DateTime; no adapter is declared on this field, so turning the JSON text into it
     * depends on how the Gson instance is set up.
     */
    @SerializedName("createdAt")
    private DateTime createdAt = null;

    /**
     * the post id
     * @return postId
     **/
    @ApiModelProperty(value = "the post id")
    public Long getPostId() {
        return postId;
    }

    /**
     * Plain setter with no check; any Long, including null, is stored as given.
     */
    public void setPostId(Long postId) {
        this.postId = postId;
    }

    /**
     * the post type
     * @return postType
     **/
    @ApiModelProperty(value = "the post type")
    public PostTypeEnum getPostType() {
        return postType;
    }

    public void setPostType(PostTypeEnum postType) {
        this.postType = postType;
    }

    /**
     * the post status
     * @return postStatus
     **/
    @ApiModelProperty(value = "the post status")
    public PostStatusEnum getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(PostStatusEnum postStatus) {
        this.postStatus = postStatus;
    }

    /**
     * whether only subscribers see the post
     * @return subscriberOnly
     **/
    @ApiModelProperty(value = "whether only subscribers see the post")
    public Boolean getSubscriberOnly() {
        return subscriberOnly;
    }

    public void setSubscriberOnly(Boolean subscriberOnly) {
        this.subscriberOnly = subscriberOnly;
    }

    /**
     * whether the post is pinned on top
     * @return pinned
     **/
    @ApiModelProperty(value = "whether the post is pinned on top")
    public Boolean getPinned() {
        return pinned;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * the label shown on the post
     * @return label
     **/
    @ApiModelProperty(value = "the label shown on the post")
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 
     * @return context
     **/
    @ApiModelProperty(value = "")
    public FeedMessageContext getContext() {
        return context;
    }

    public void setContext(FeedMessageContext context) {
        this.context = context;
    }

    /**
     * 
     * @return multimedia
     **/
    @ApiModelProperty(value = "")
    public FeedMultimedia getMultimedia() {
        return multimedia;
    }

    public void setMultimedia(FeedMultimedia multimedia) {
        this.multimedia = multimedia;
    }

    /**
     * the video of the post
     * @return videoUrl
     **/
    @ApiModelProperty(value = "the video of the post")
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * the video width
     * @return videoWidth
     **/
    @ApiModelProperty(value = "the video width")
    public Integer getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * the video height
     * @return videoHeight
     **/
    @ApiModelProperty(value = "the video height")
    public Integer getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * the photo width
     * @return mediaWidth
     **/
    @ApiModelProperty(value = "the photo width")
    public Integer getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(Integer mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    /**
     * the photo height
     * @return mediaHeight
     **/
    @ApiModelProperty(value = "the photo height")
    public Integer getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(Integer mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    /**
     * the link that counts a view
     * @return trackingUrl
     **/
    @ApiModelProperty(value = "the link that counts a view")
    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    /**
     * the link to share the post
     * @return sharedUrl
     **/
    @ApiModelProperty(value = "the link to share the post")
    public String getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    /**
     * the link a tap on the post opens
     * @return deepLink
     **/
    @ApiModelProperty(value = "the link a tap on the post opens")
    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * the boosts the post received
     * @return engagementCount
     **/
    @ApiModelProperty(value = "the boosts the post received")
    public Integer getEngagementCount() {
        return engagementCount;
    }

    public void setEngagementCount(Integer engagementCount) {
        this.engagementCount = engagementCount;
    }

    /**
     * the comments of the post
     * @return commentCount
     **/
    @ApiModelProperty(value = "the comments of the post")
    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * the superstars the post received
     * @return superstarCount
     **/
    @ApiModelProperty(value = "the superstars the post received")
    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
    }

    /**
     * 
     * @return me
     **/
    @ApiModelProperty(value = "")
    public FeedPostMe getMe() {
        return me;
    }

    public void setMe(FeedPostMe me) {
        this.me = me;
    }

    /**
     * the star users of the post
     * @return starUsers
     **/
    @ApiModelProperty(value = "the star users of the post")
    public List<FeedStarUser> getStarUsers() {
        return starUsers;
    }

    public void setStarUsers(List<FeedStarUser> starUsers) {
        this.starUsers = starUsers;
    }

    /**
     * the latest comments of the post
     * @return topComments
     **/
    @ApiModelProperty(value = "the latest comments of the post")
    public List<FeedComment> getTopComments() {
        return topComments;
    }

    public void setTopComments(List<FeedComment> topComments) {
        this.topComments = topComments;
    }

    /**
     * the time the post was created
     * @return createdAt
     **/
    @ApiModelProperty(value = "the time the post was created")
    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof keeps subclasses from equalling a FeedPost, so equals
        // stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedPost feedPost = (FeedPost) o;
        // Comparison stops at the first differing field, in declaration order; the nested context,
        // multimedia and the two lists are compared by their own equality, so a change deep inside
        // one comment makes two posts unequal.
        return ObjectsCompat.equal(this.postId, feedPost.postId) &&
                ObjectsCompat.equal(this.postType, feedPost.postType) &&
                ObjectsCompat.equal(this.postStatus, feedPost.postStatus) &&
                ObjectsCompat.equal(this.subscriberOnly, feedPost.subscriberOnly) &&
                ObjectsCompat.equal(this.pinned, feedPost.pinned) &&
                ObjectsCompat.equal(this.label, feedPost.label) &&
                ObjectsCompat.equal(this.context, feedPost.context) &&
                ObjectsCompat.equal(this.multimedia, feedPost.multimedia) &&
                ObjectsCompat.equal(this.videoUrl, feedPost.videoUrl) &&
                ObjectsCompat.equal(this.videoWidth, feedPost.videoWidth) &&
                ObjectsCompat.equal(this.videoHeight, feedPost.videoHeight) &&
                ObjectsCompat.equal(this.mediaWidth, feedPost.mediaWidth) &&
                ObjectsCompat.equal(this.mediaHeight, feedPost.mediaHeight) &&
                ObjectsCompat.equal(this.trackingUrl, feedPost.trackingUrl) &&
                ObjectsCompat.equal(this.sharedUrl, feedPost.sharedUrl) &&
                ObjectsCompat.equal(this.deepLink, feedPost.deepLink) &&
                ObjectsCompat.equal(this.engagementCount, feedPost.engagementCount) &&
                ObjectsCompat.equal(this.commentCount, feedPost.commentCount) &&
                ObjectsCompat.equal(this.superstarCount, feedPost.superstarCount) &&
                ObjectsCompat.equal(this.me, feedPost.me) &&
                ObjectsCompat.equal(this.starUsers, feedPost.starUsers) &&
                ObjectsCompat.equal(this.topComments, feedPost.topComments) &&
                ObjectsCompat.equal(this.createdAt, feedPost.createdAt);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, in the same order, so equal posts always
        // hash alike; mutating a returned list afterwards changes the hash.
        return ObjectsCompat.hash(postId, postType, postStatus, subscriberOnly, pinned, label, context, multimedia, videoUrl, videoWidth, videoHeight, mediaWidth, mediaHeight, trackingUrl, sharedUrl, deepLink, engagementCount, commentCount, superstarCount, me, starUsers, topComments, createdAt);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedPost {\n");
        sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
        sb.append("    postType: ").append(toIndentedString(postType)).append("\n");
        sb.append("    postStatus: ").append(toIndentedString(postStatus)).append("\n");
        sb.append("    subscriberOnly: ").append(toIndentedString(subscriberOnly)).append("\n");
        sb.append("    pinned: ").append(toIndentedString(pinned)).append("\n");
        sb.append("    label: ").append(toIndentedString(label)).append("\n");
        // Nested objects print their own multi-line text, which toIndentedString shifts four
        // spaces to the right so it nests under this label.
        sb.append("    context: ").append(toIndentedString(context)).append("\n");
        sb.append("    multimedia: ").append(toIndentedString(multimedia)).append("\n");
        sb.append("    videoUrl: ").append(toIndentedString(videoUrl)).append("\n");
        sb.append("    videoWidth: ").append(toIndentedString(videoWidth)).append("\n");
        sb.append("    videoHeight: ").append(toIndentedString(videoHeight)).append("\n");
        sb.append("    mediaWidth: ").append(toIndentedString(mediaWidth)).append("\n");
        sb.append("    mediaHeight: ").append(toIndentedString(mediaHeight)).append("\n");
        sb.append("    trackingUrl: ").append(toIndentedString(trackingUrl)).append("\n");
        sb.append("    sharedUrl: ").append(toIndentedString(sharedUrl)).append("\n");
        sb.append("    deepLink: ").append(toIndentedString(deepLink)).append("\n");
        sb.append("    engagementCount: ").append(toIndentedString(engagementCount)).append("\n");
        sb.append("    commentCount: ").append(toIndentedString(commentCount)).append("\n");
        sb.append("    superstarCount: ").append(toIndentedString(superstarCount)).append("\n");
        sb.append("    me: ").append(toIndentedString(me)).append("\n");
        sb.append("    starUsers: ").append(toIndentedString(starUsers)).append("\n");
        sb.append("    topComments: ").append(toIndentedString(topComments)).append("\n");
        sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // For example, context printing as "class FeedMessageContext {\n    message: hi\n}" comes
        // out with its inner line at eight spaces and its closing brace at four, lining up under
        // "context: ".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * The post type.
     */
    @JsonAdapter(value = PostTypeEnum.Adapter.class)
    public enum PostTypeEnum {

        /**
         * Each constant's JSON string equals its name, so JSON "VIDEO" reads as VIDEO and writes
         * back as "VIDEO".
         */
        IMAGE("IMAGE"),
        VIDEO("VIDEO"),
        LIVE("LIVE"),
        AUDIO("AUDIO");

        /**
         * The JSON string for the constant; getValue and toString both return it, so toString
         * gives the JSON form rather than the constant name.
         */
        private String value;

        /**
         * Each constant passes its own JSON string here, so changing one alters both what is
         * written and what fromValue accepts.
         */
        PostTypeEnum(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        @Override
        public final String toString() {
            return String.valueOf(value);
        }

        /**
         * Exact, case-sensitive match on the wire string; unknown or null input gives null.
         */
        public static PostTypeEnum fromValue(String value) {
            // Scans the four constants in declaration order and returns the first whose string
            // matches.
            for (PostTypeEnum b : PostTypeEnum.values()) {
                if (String.valueOf(b.value).equals(value)) {
                    return b;
                }
            }
            // Reached for "Video" and "GIF" alike, since matching is exact.
            return null;
        }

        public static class Adapter extends TypeAdapter<PostTypeEnum> {

            @Override
            public void write(JsonWriter jsonWriter, PostTypeEnum enumeration) throws IOException {
                // Writes the plain string; for example, LIVE becomes "LIVE" in the JSON.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public PostTypeEnum read(JsonReader jsonReader) throws IOException {
                // Expects a JSON string token. JsonReader.nextString also accepts a number token
                // and returns its text, which then matches no constant and yields null; other
                // tokens, such as a boolean, make it throw IllegalStateException.
                String value = jsonReader.nextString();
                // String.valueOf leaves the text unchanged here, because nextString returns a
                // String.
                return PostTypeEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * The post status: a video stays PROCESSING until it can play.
     */
    @JsonAdapter(value = PostStatusEnum.Adapter.class)
    public enum PostStatusEnum {

        /**
         * PROCESSING and READY are the only accepted strings; anything else read from JSON leaves
         * postStatus null.
         */
        PROCESSING("PROCESSING"),
        READY("READY");

        /**
         * The JSON string for the status; getValue and toString both return it.
         */
        private String value;

        /**
         * Stores the JSON string that the constant was declared with.
         */
        PostStatusEnum(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        @Override
        public final String toString() {
            return String.valueOf(value);
        }

        /**
         * Exact, case-sensitive match on the wire string; unknown or null input gives null.
         */
        public static PostStatusEnum fromValue(String value) {
            // Returns the first constant whose string equals the input exactly, so "ready" maps to
            // null.
            for (PostStatusEnum b : PostStatusEnum.values()) {
                if (String.valueOf(b.value).equals(value)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<PostStatusEnum> {

            @Override
            public void write(JsonWriter jsonWriter, PostStatusEnum enumeration) throws IOException {
                // Writes the constant's string; for example, READY becomes "READY".
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public PostStatusEnum read(JsonReader jsonReader) throws IOException {
                // Same reading rules as the post type adapter: a string or number token is taken
                // as text, and unmatched text gives null.
                String value = jsonReader.nextString();
                return PostStatusEnum.fromValue(String.valueOf(value));
            }
        }
    }
}
