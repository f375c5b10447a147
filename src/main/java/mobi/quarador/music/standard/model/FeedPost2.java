/*
 * Wraps the generated FeedPost so the app can attach the comments and boosters it loads, and so
 * the post can serve as a VideoItem. The constructor copies the server post's state by reflection
 * instead of field by field. Live posts count as video alongside video posts.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedPost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.video.VideoItem;

/**
 * An artist feed post as the app keeps it: the server's FeedPost plus the comments and boosters
 * loaded for it on this device.
 */
public class FeedPost2 extends FeedPost implements CommentList, VideoItem {

    /** Comments loaded for the post, oldest first. */
    public List<FeedComment> comments = new ArrayList<>();
    /** The post's boosters, ranked. */
    public List<BoostEntry> boostEntries = new ArrayList<>();

    /**
     * Copies every field of the server's post.
     */
    public FeedPost2(FeedPost post) {
        if (post == null) {
            return;
        }
        try {
            // getDeclaredFields returns only the fields FeedPost declares, so fields of any
            // superclass of FeedPost are not copied. Static fields are skipped because they belong
            // to the class rather than to a post.
            for (Field field : FeedPost.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Lets the copy reach the generated model's private fields.
                field.setAccessible(true);
                field.set(this, field.get(post));
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so callers need not handle a reflective failure.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<BoostEntry> getBoostEntries() {
        if (boostEntries == null) {
            boostEntries = new ArrayList<>();
        }
        return boostEntries;
    }

    /**
     * The tracking name of the post type: image, video, live or audio.
     */
    public String getTypeName() {
        // A null type is checked first, because a switch on a null enum throws
        // NullPointerException.
        if (getPostType() == null) {
            return "";
        }
        switch (getPostType()) {
            case IMAGE: return "image";
            case VIDEO: return "video";
            case LIVE: return "live";
            case AUDIO: return "audio";
            default: return "";
        }
    }

    @Override
    public String getVideoId() {
        // Live posts also count as video, so both play through the video player.
        boolean video = getPostType() == PostTypeEnum.VIDEO || getPostType() == PostTypeEnum.LIVE;
        return video && getPostId() != null ? String.valueOf(getPostId()) : null;
    }

    @Override
    public long getFeedId() {
        // A post without an id maps to 0.
        return getPostId() == null ? 0L : getPostId();
    }
}
