/*
 * Shows a ranked list of fans in a RecyclerView, with one row per FanBoardEntry in the public
 * items list that callers fill directly. Each row gets a circular avatar loaded by Universal Image
 * Loader, a label built from the rank and nickname through a string resource, and a trophy icon.
 * Ranks 1 to 3 get bold main-colour text and the main trophy; every other rank gets normal
 * secondary-colour text and the small trophy.
 */
package mobi.quarador.music.standard.util.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a878.R;

import java.util.ArrayList;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.fanboard.FanBoardEntry;

public final class FanBoardAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder, so after changing it the adapter must be
     * notified before the next layout.
     */
    public ArrayList<FanBoardEntry> items = new ArrayList<>();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        FanBoardEntry entry = items.get(position);
        int rank = entry.rank;
        // Ranks 1, 2 and 3 are highlighted, while 0, negatives and 4 upward land here; e.g. rank 4
        // gets style 0 (normal) and the small trophy. Both branches set the typeface, the colour
        // and the trophy, so a recycled holder never keeps the look of its previous row.
        if (rank <= 0 || rank > 3) {
            holder.name.setTypeface(SysApplication.typeface, 0);
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
            holder.trophy.setImageResource(R.drawable.trophy_small);
        } else {
            // Style 1 is Typeface.BOLD.
            holder.name.setTypeface(SysApplication.typeface, 1);
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.main_color));
            holder.trophy.setImageResource(R.drawable.trophy_main);
        }
        holder.name.setText(context.getString(R.string.FanBoardRank, rank, entry.nickName));
        imageLoader.displayImage(entry.userIcon, holder.icon, displayOptions);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are the positions themselves, so an id follows the slot in the list, not the entry
        // in it.
        return ((long) i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires fanboard_panel's root to be a LinearLayout; attachToRoot is false
        // because RecyclerView attaches the row itself.
        return new ViewHolder((LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fanboard_panel, parent, false));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public FanBoardAdapter(Context c) {
        context = c;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.displayer(new CircleBitmapDisplayer());
        // Avatars are cached on disk only, not in memory. In-sample scaling and RGB_565 keep the
        // decoded bitmaps small.
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        optionsBuilder.considerExifParams(true);
        displayOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Fields are package-private so the generated binding class can assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fan_icon_imageView)
        ImageView icon;
        @BindView(R.id.fan_nickname_textView)
        TextView name;
        @BindView(R.id.fan_trophy)
        ImageView trophy;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
