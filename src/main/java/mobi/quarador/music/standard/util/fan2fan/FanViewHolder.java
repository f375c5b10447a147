/*
 * Per-row cache of the avatar, badge and name views, which FanListAdapter stores in each inflated
 * row's tag.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.widget.ImageView;
import android.widget.TextView;

final class FanViewHolder {
    final FanListAdapter adapter;
    ImageView fanImage;
    TextView fanName;
    ImageView subImage;

    FanViewHolder(FanListAdapter fanListAdapter) {
        this.adapter = fanListAdapter;
    }
}
