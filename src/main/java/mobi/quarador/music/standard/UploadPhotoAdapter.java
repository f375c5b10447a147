/*
 * Supplies an adapter view for NotzzUploadActivity in which position 0 is a fixed drawable entry
 * and each later position shows a local file from the given list of paths. The shared ImageLoader
 * loads each row's image asynchronously, caching on disk but not in memory. A progress bar in the
 * same row is shown until the bitmap arrives. Rows are recycled through an UploadPhotoViewHolder
 * kept in the view's tag.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import quarador.android.a878.R;

import java.util.List;

final class UploadPhotoAdapter extends BaseAdapter {

    /**
     * The Activity.
     */
    final NotzzUploadActivity activity;
    /**
     * The Image loader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The Inflater.
     */
    private LayoutInflater inflater;
    /**
     * The Photos.
     */
    private List<String> photos;

    /**
     * The Display options.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Instantiates a new Upload photo adapter.
     *
     * @param _activity activity
     * @param context   the context
     * @param photos    the photos
     */
    UploadPhotoAdapter(NotzzUploadActivity _activity, Context context, List<String> photos) {
        this.activity = _activity;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        // displayOptions is still null when the constructor runs, so the options are built once
        // for each adapter.
        if (this.displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Images are cached on disk but not in memory, follow the EXIF orientation, and decode
            // as RGB_565, which uses two bytes per pixel instead of four.
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            this.displayOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
    }

    @Override
    public final int getCount() {
        // The extra entry is the fixed item at position 0, so an empty photo list still gives a
        // count of 1.
        return this.photos.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        // Position 0 returns a fixed string, and other positions shift down by one: position 3
        // returns photos.get(2).
        return position == 0 ? "2131231199" : this.photos.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        final UploadPhotoViewHolder holder;

        if (view == null) {
            view = this.inflater.inflate(R.layout.notzz_upload_photo_item, parent, false);
            // The holder ignores the byte argument; it only selects the constructor this class can
            // reach.
            holder = new UploadPhotoViewHolder(this, (byte) 0);
            assert view != null;
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.progress = (ProgressBar) view.findViewById(R.id.progress);
            view.setTag(holder);
        } else {
            holder = (UploadPhotoViewHolder) view.getTag();
        }

        String imageUrl;
        if (position == 0) {
            imageUrl = "drawable://2131231199";
        } else {
            imageUrl = "file://" + this.photos.get(position - 1);
        }
        // The listener refers to the holder captured for this call, so it updates the progress bar
        // of the row being bound.
        this.imageLoader.displayImage(imageUrl, holder.image, this.displayOptions, new SimpleImageLoadingListener() {
            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                // The image is hidden while it loads, so a recycled row does not keep showing its
                // previous picture, and the progress bar takes its place.
                holder.progress.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure only the progress bar is hidden, and the image view stays invisible.
                holder.progress.setVisibility(View.GONE);
            }

            @Override
            public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // On success the progress bar goes away and the image view is made visible again.
                holder.progress.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
}
