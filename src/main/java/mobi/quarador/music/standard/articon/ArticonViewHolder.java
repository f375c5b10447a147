/*
 * Holds a grid cell's icon view; the holder is kept as the cell's tag and reused when the cell is
 * recycled.
 */
package mobi.quarador.music.standard.articon;

import android.widget.ImageView;

final class ArticonViewHolder {
    ImageView icon;
    final ArticonAdapter adapter;

    ArticonViewHolder(ArticonAdapter articonAdapter) {
        adapter = articonAdapter;
        
    }
}
