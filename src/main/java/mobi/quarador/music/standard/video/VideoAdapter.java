package mobi.quarador.music.standard.video;

/**
 * An adapter whose items VideoRecyclerView can auto-play.
 */
public interface VideoAdapter {

    /** The item at an adapter position, or null when it is not a VideoItem. */
    VideoItem getVideoItem(int position);
}
