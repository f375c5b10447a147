/*
 * Handles one row of a star board RecyclerView. ButterKnife fills the row's views, and the boost
 * panel's message is chosen once from the artist name resource. A click on the row toggles that
 * panel through the shared adapter, which receives the clicked entry, this holder and the boosted
 * position. The adapter's fields therefore describe the most recent click.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a878.R;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.mainView.adapter.StarBoardAdapter;
import mobi.quarador.music.standard.util.FanFeedBoostManager;

public class StarBoardHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.nickname_textView)
    public TextView tvName;

    @BindView(R.id.icon_imageView)
    public ImageView ivIcon;

    @BindView(R.id.star_image_view)
    public ImageView ivStar;

    @BindView(R.id.score_textView)
    public TextView tvScore;

    @BindView(R.id.vBoostOptionLayout)
    public View vBoostOption;

    @BindView(R.id.item_layout)
    public View vItem;

    @BindView(R.id.sub_icon)
    public View vSubBadge;

    public Context context;
    public StarBoardAdapter presenter;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;

    public StarBoardHolder(StarBoardAdapter presenter, View itemView) {
        super(itemView);
        // Binding runs first, so the @BindView fields are set before any of them is used below.
        ButterKnife.bind(this,itemView);

        // Avatars show the default avatar while loading, for an empty URI and on failure. They are
        // cached on disk only, decoded as RGB_565 and drawn as circles.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
        }

        this.presenter = presenter;
        context = itemView.getContext();

        vItem = itemView.findViewById(R.id.item_layout);
        vItem.setOnClickListener((v)->{
            onItemClick(v);
        });

        TextView tvMessage = (TextView) itemView.findViewById(R.id.tvBoostOptionMessage);
        String artistName = context.getResources().getString(R.string.artistName);
        // When the artist name resource equals this literal, the generic everyone message is
        // shown. Otherwise boost_message is used as a format string with the artist name as its
        // argument.
        if("Example Artist".equals(artistName)) {
            tvMessage.setText(context.getResources().getString(R.string.boost_message_everyone));
        } else {
            tvMessage.setText(String.format(context.getResources().getString(R.string.boost_message), artistName));
        }

    }

    private void onItemClick(View view){
        // getAdapterPosition returns NO_POSITION when the holder has no current adapter position,
        // for example while its item is being removed, and the click is then ignored.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final BoostEntry item = presenter.getItem(position);
        presenter.selectedEntry = item;
        presenter.starHolder = this;
        // Only GONE counts as closed, so INVISIBLE is treated as open. Clicking row 3 while its
        // panel is GONE sets boostedPosition to 3 and calls boost. A second click sets
        // boostedPosition to -1 and resets the buttons.
        if(vBoostOption.getVisibility() == View.GONE){
            presenter.boostedPosition = position;
            presenter.boost(item, vBoostOption, vItem);
        }else{
            presenter.boostedPosition = -1;
            FanFeedBoostManager.getInstance().resetButtons(vBoostOption, vItem);
        }
    }

}
