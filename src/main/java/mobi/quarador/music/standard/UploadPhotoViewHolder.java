package mobi.quarador.music.standard;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Caches one grid row's image and spinner so recycled rows skip findViewById.
 */
final class UploadPhotoViewHolder {

    /**
     * The Image.
     */
    ImageView image;
    /**
     * The Progress.
     */
    ProgressBar progress;
    /**
     * The Adapter.
     */
    private final UploadPhotoAdapter adapter;

    private UploadPhotoViewHolder(UploadPhotoAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Instantiates a new Upload photo view holder.
     *
     * @param adapter the adapter
     * @param ignored the ignored
     */
    UploadPhotoViewHolder(UploadPhotoAdapter adapter, byte ignored) {
        this(adapter);
    }
}
