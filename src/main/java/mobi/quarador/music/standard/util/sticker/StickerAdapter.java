/*
 * Feeds the sticker grid from the owning fragment's stickerFiles list. The count, the items and
 * the ids all come from that list by position, and each id equals its position. Each cell is
 * either inflated from a row layout or reused from convertView, and its icon view is filled
 * through the fragment's loadImage. The fragment must therefore fill the list before the grid asks
 * for cells.
 */
package mobi.quarador.music.standard.util.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import quarador.android.a878.R;

final class StickerAdapter extends BaseAdapter {

    private Context context;
    int iconSize;
    final StickerFragment fragment;

    StickerAdapter(StickerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.iconSize = fragment.settings.width;
    }

    @Override
    public final int getCount() {
        return fragment.stickerFiles.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View gridView;
        ImageView iconImageView = null;

        // A null convertView means no recycled cell is available, so a new one is inflated. A
        // reused cell gets its image replaced by the loadImage call below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.sticker_rowlayout, parent, false);
            iconImageView = gridView.findViewById(R.id.icon);
        } else {
            gridView = convertView;
            iconImageView = gridView.findViewById(R.id.icon);
        }

        fragment.loadImage(fragment.stickerFiles.get(position), iconImageView);
        return gridView;
    }

    @Override
    public final Object getItem(int position) {
        return fragment.stickerFiles.get(position);
    }
}
