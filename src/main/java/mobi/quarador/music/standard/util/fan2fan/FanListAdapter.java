/*
 * List adapter showing one row per F2FBean: a round avatar, a badge image shown only for super
 * fans, and the nick name. Rows are inflated once and then recycled, with a FanViewHolder stored
 * in the view tag so later binds skip findViewById. An icon address starting with http goes
 * through BoostUtils.getAvatarUrl. Any other icon becomes one of two bundled drawables, and
 * Universal Image Loader loads the result into the row. A null list shows as empty.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import quarador.android.a878.R;

import java.util.List;

import mobi.quarador.music.standard.util.BoostUtils;

public final class FanListAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions fanImageOptions;
    private DisplayImageOptions subImageOptions;
    private List<F2FBean> fans;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Checked with startsWith, so both http and https addresses pass.
     */
    private String httpPrefix = "http";

    /**
     * Both option sets decode to RGB_565 with IN_SAMPLE_INT scaling. They differ only in
     * subImageOptions having a circle displayer.
     */
    public FanListAdapter(Context context, List<F2FBean> list) {
        DisplayImageOptions.Builder builder;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fans = list;
        builder = new DisplayImageOptions.Builder();
        // Images skip the memory cache but are kept on disk. resetViewBeforeLoading clears a
        // recycled row's old avatar before the new one arrives.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.considerExifParams(true);
        this.fanImageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        builder = new DisplayImageOptions.Builder();
        builder.displayer(new CircleBitmapDisplayer());
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.considerExifParams(true);
        this.subImageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must call it
     * for the list to redraw.
     */
    public final void setFans(List<F2FBean> list) {
        this.fans = list;
    }

    public final int getCount() {
        return this.fans == null ? 0 : this.fans.size();
    }

    /**
     * Returns the position boxed as an Integer, not the bean.
     */
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    /**
     * The item id is the user's id, or 0 when no list is set.
     */
    public final long getItemId(int i) {
        return this.fans == null ? 0 : ((F2FBean) this.fans.get(i)).getUser_id();
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        FanViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.f2f_list_item, viewGroup, false);
            viewHolder = new FanViewHolder(this);
            viewHolder.fanImage = (ImageView) view.findViewById(R.id.fan_image);
            viewHolder.subImage = (ImageView) view.findViewById(R.id.sub_image);
            viewHolder.fanName = (TextView) view.findViewById(R.id.fan_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FanViewHolder) view.getTag();
        }
        F2FBean f2FBean = (F2FBean) this.fans.get(i);
        String user_icon = f2FBean.getUser_icon();
        if (user_icon == null || !user_icon.startsWith(this.httpPrefix)) {
            user_icon = f2FBean.getUser_id() == -1 ? "drawable://2131230952" : "drawable://2131230969";
        } else {
            user_icon = BoostUtils.getAvatarUrl(false, f2FBean.getUser_id(), user_icon);
        }
        // The avatar is loaded with the options that carry the circle displayer.
        this.imageLoader.displayImage(user_icon, viewHolder.fanImage, this.subImageOptions);
        // Ordinary fans leave no badge space.
        viewHolder.subImage.setVisibility(f2FBean.isSuperFan() ? View.VISIBLE : View.GONE);
        viewHolder.fanName.setText(f2FBean.getNick_name());
        return view;
    }
}
