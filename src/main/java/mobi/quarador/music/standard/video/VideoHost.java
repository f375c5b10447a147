package mobi.quarador.music.standard.video;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view holder with a place for the shared video view.
 */
public interface VideoHost {

    /** Receives the video view while the item plays. */
    ViewGroup getVideoLayout();

    /** The cover shown until the video is prepared. */
    View getVideoThumbnail();

    /** Shown while the video loads. */
    View getVideoProgressBar();
}
