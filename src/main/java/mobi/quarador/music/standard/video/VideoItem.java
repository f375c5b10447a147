/*
 * Read-only accessors a feed entry implements to hand its video source and tracking address to the
 * player.
 */
package mobi.quarador.music.standard.video;

/**
 * A feed item that may carry a video, as VideoRecyclerView plays it.
 */
public interface VideoItem {

    /** Null or empty when the item has no video. */
    String getVideoId();

    long getFeedId();

    String getVideoUrl();

    String getTrackingUrl();
}
