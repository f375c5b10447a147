/*
 * Holds the title and button views of one purchase row, so PurchaseAdapter can refill a recycled
 * row without looking the views up again.
 */
package mobi.quarador.music.standard;

import android.widget.Button;
import android.widget.TextView;

final class PurchaseViewHolder {
    /**
     * The Button.
     */
    Button button;
    /**
     * The Title.
     */
    TextView title;

    final PurchaseAdapter adapter;

    PurchaseViewHolder(PurchaseAdapter _adapter) {
        this.adapter = _adapter;
    }
}
