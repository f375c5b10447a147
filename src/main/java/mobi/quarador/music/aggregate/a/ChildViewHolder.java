/*
 * Holds the four views of one inflated playlist child row, so a recycled row needs no further view
 * lookups.
 */
package mobi.quarador.music.aggregate.a;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ChildViewHolder {
    ImageView icon;
    TextView title;
    ImageView selectIcon;
    RelativeLayout selectLayout;
}
