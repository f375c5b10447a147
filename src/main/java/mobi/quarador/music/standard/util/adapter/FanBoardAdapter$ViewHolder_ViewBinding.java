/*
 * Binds the three views of a fan board row, looking each one up by id in the source view and
 * assigning it to a FanBoardAdapter.ViewHolder field.
 */
package mobi.quarador.music.standard.util.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class FanBoardAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FanBoardAdapter.ViewHolder target;

    public void unbind() {
        // Only the reference to the holder is dropped; the holder's fields keep their views.
        target = null;
    }

    public FanBoardAdapter$ViewHolder_ViewBinding(FanBoardAdapter.ViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted field name goes into that message.
        target.icon = Utils.findRequiredViewAsType(source, R.id.fan_icon_imageView, "field \'icon\'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.fan_nickname_textView, "field \'name\'", TextView.class);
        target.trophy = Utils.findRequiredViewAsType(source, R.id.fan_trophy, "field \'trophy\'", ImageView.class);
    }
}
