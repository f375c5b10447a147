/*
 * Holds one row of the boost list: a thumbnail, a title, a time and a progress bar shown while the
 * thumbnail loads. Tapping the row opens the message's deep link. The page is always forced to a
 * single page, with the fan-feed version used for FANFEED messages. BoostHolderImageListener
 * toggles progressBar during image loads.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarador.android.a878.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.swagger.client.inbox.model.InboxMessage;

import java.util.List;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.standard.mainView.adapter.BoostAdapter;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;

/**
 * Holder for notification card
 */
public class BoostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    public DisplayImageOptions thumbnailOptions;

    private BoostAdapter adapter;

    @BindView(R.id.ivThumbnail)
    public ImageView ivThumbnail;

    @BindView(R.id.item_row)
    LinearLayout itemRow;

    @BindView(R.id.tvTitle)
    public TextView tvTitle;

    @BindView(R.id.tvTime)
    public TextView tvTime;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    public BoostHolder(BoostAdapter adapter, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.adapter = adapter;
        this.context = itemView.getContext();
        // thumbnailOptions is null on every new instance, so every holder builds its own options.
        // Thumbnails are cached in memory but not on disk. The view is reset before each load so a
        // recycled row never shows the old thumbnail, and EXIF orientation is honoured.
        if (thumbnailOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(false);
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            thumbnailOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
    }

    @OnClick(R.id.item_row)
    @Override
    public void onClick(View v) {
        BoostAdapter adapter2 = adapter;
        final int position = getAdapterPosition();
        // NO_POSITION means the row is being removed or the data has changed without a new layout
        // pass, so there is no message to open.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final InboxMessage item = adapter2.messages.get(position);

        final List<InboxMessage.LabelsEnum> labels = item.getLabels();
        final DeepLinkBean deepLinkBean = DeepLinkUtil.parseLink(item.getDeeplink());
        // Unlike ActionHolder, this holder has no read marking, no analytics and no login gate.
        // The page is either the fan-feed single page or the plain single page, and an empty
        // ExtraMap is passed.
        deepLinkBean.page = labels.contains(InboxMessage.LabelsEnum.FANFEED)
                ? Constants.UI_PAGE.FANFEED_SINGLE_PAGE
                : Constants.UI_PAGE.SINGLE_PAGE;
        DeepLinkUtil.dispatchPage2(context, deepLinkBean, new ExtraMap());
    }
}
