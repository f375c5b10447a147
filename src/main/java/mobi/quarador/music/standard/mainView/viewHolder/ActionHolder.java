/*
 * Binds an inbox notification row and turns taps on it into analytics events, read-state changes
 * and deep-link navigation. Taps on the event text, the thumbnail or the sender area all reach
 * onClick, which looks up the InboxMessage at this holder's adapter position and branches on the
 * tapped view's id. The event and thumbnail branches open the message's deep link, and the
 * portrait branch only tracks the tap. Opening an unread message goes through markAsRead, which
 * informs the API and updates the shared message object and row background in place, so the row
 * looks read without a reload.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.inbox.model.InboxMessage;
import io.swagger.client.inbox.model.InboxMessageUser;

import java.util.List;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.mainView.adapter.ActionAdapter;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;

/**
 * Holder for notification card
 */
public class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public Context context;
    public DisplayImageOptions avatarOptions;
    public DisplayImageOptions imageOptions;

    @BindView(R.id.item_row)
    public LinearLayout itemRow;

    @BindView(R.id.item_layout)
    View vItemContent;

    @BindView(R.id.source_user_icon)
    public ImageView fanIconView;

    @BindView(R.id.notzz_thumbnail)
    public ImageView notzzImageView;

    @BindView(R.id.event)
    public TextView eventTextView;

    private ActionAdapter adapter;
    @BindView(R.id.source_user_sub_icon)
    ImageView subIconView;

    public ActionHolder(ActionAdapter adapter, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.adapter = adapter;
        this.context = itemView.getContext();
        // The option fields start null on every new instance, so each constructor builds them.
        // Avatars get the default avatar for an empty URI or a failed load, are cached in memory
        // and on disk, and are drawn as circles. RGB_565 uses 2 bytes per pixel instead of the 4
        // of ARGB_8888.
        if (avatarOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(R.drawable.default_avatar);
            builder.showImageOnFail(R.drawable.default_avatar);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            avatarOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        // Content images are cached only on disk. resetViewBeforeLoading clears a recycled row so
        // it never shows the previous message's image while loading. EXIF orientation is honoured.
        if (imageOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            imageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
    }

    /**
     * GONE also removes the icon from layout, so neighbouring views take its space; INVISIBLE
     * would keep the gap.
     */
    public final void setSubIconVisible(boolean isVisible) {
        subIconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only these three ids reach this method; any other id matches none of the branches below and
     * does nothing.
     */
    @OnClick({R.id.event, R.id.notzz_thumbnail, R.id.source_user_layout})
    @Override
    public void onClick(View v) {
        // getAdapterPosition returns NO_POSITION (-1) while the holder is being removed or the
        // adapter data has changed without a layout pass, so negative positions are ignored.
        final int position = getAdapterPosition();
        if (position < 0) {
            return;
        }
        // The static position is recorded for every handled tap, including the portrait branch
        // that only tracks.
        ActionFragment.currentPosition = position;
        final InboxMessage item = adapter.messages.get(position);

        final List<InboxMessage.LabelsEnum> labels = item.getLabels();
        // eventType means "already read". It feeds the analytics withRead flag and decides whether
        // markAsRead is needed.
        final boolean eventType = labels.contains(InboxMessage.LabelsEnum.READ);
        // && binds tighter than ?:, so this is 1 only when the message has the SUPERFAN label and
        // the account is free. For example, SUPERFAN on a paid account gives 0.
        final int superstarRequired = labels.contains(InboxMessage.LabelsEnum.SUPERFAN)
                && SysApplication.getInstance().isFreeAccount() ? 1 : 0;
        final DeepLinkBean deepLinkBean = DeepLinkUtil.parseLink(item.getDeeplink());
        new StringBuilder("onClick() ==> item: ").append(item).append("\n deepLinkBean: ").append(deepLinkBean);

        // Every dispatch carries the source. When there is a sender, it also carries the mention
        // id and name and asks for the keyboard to pop up. Artist senders are shown under the
        // notzz_name string instead of their display name.
        final ExtraMap data = new ExtraMap().add("source", Property.PVSource.activity);
        final InboxMessageUser sender = item.getSender();
        if (sender != null) {
            data.add("mentionUserId", sender.getUserId())
                    .add("mentionName", sender.getArtist() ? context.getString(R.string.notzz_name) : sender.getDisplayName())
                    .add("isPopupKeyboard", true);
        }

        int i = v.getId();
        if (i == R.id.event) {
            SysApplication.getInstance().analyticsClient
                    .track("ActivityItemTap", new Property()
                            .withLocation("context")
                            .withDefaultType()
                            .withRead(eventType));
            SysApplication.getInstance().sendNotifyEnableBroadcast(true);
            // Free accounts opening a SUPERFAN message skip the login gate. The message is marked
            // read immediately, and the page is forced to the fan-feed or plain single page,
            // whatever page the link parsed to.
            if (superstarRequired == 1) {

                if (!eventType) {
                    markAsRead(item);
                }

                deepLinkBean.page = labels.contains(InboxMessage.LabelsEnum.FANFEED)
                        ? Constants.UI_PAGE.FANFEED_SINGLE_PAGE
                        : Constants.UI_PAGE.SINGLE_PAGE;
                DeepLinkUtil.dispatchPage2(context, deepLinkBean, data);
                return;
            }

            // Otherwise navigation and read marking wait for requireLogin to run the callback, so
            // nothing is marked read unless openMessage actually runs.
            Navigator.requireLogin(context, ApiCenter.EntryType.TYPE_ACTIVITY_PAGE,
                    () -> openMessage(eventType, item, deepLinkBean, data));
            return;

        }

        // A portrait tap is only tracked and never navigates.
        if (i == R.id.source_user_layout) {
            SysApplication.getInstance().analyticsClient
                    .track("ActivityItemTap", new Property().withLocation("portrait")
                            .withDefaultType()
                            .withRead(eventType));
            return;
        }
        if (i == R.id.notzz_thumbnail) {
            SysApplication.getInstance().analyticsClient
                    .track("ActivityItemTap", new Property()
                            .withLocation("thumbnail")
                            .withDefaultType()
                            .withRead(eventType));
            SysApplication.getInstance().sendNotifyEnableBroadcast(true);
            // Thumbnail taps mark the message read before dispatching, without a login gate.
            if (!eventType) {
                markAsRead(item);
            }
            // FEED is checked before FANFEED, so a message carrying both opens the plain single
            // page. FEED together with SYSTEM also asks the page to show the superstar
            // explanation. A message with neither label keeps the page parsed from its link.
            if (labels.contains(InboxMessage.LabelsEnum.FEED)) {
                if (labels.contains(InboxMessage.LabelsEnum.SYSTEM)) {
                    data.add("isPopupSuperstarExplain", true);
                }
                // explicitly change ui page to Page
                deepLinkBean.page = Constants.UI_PAGE.SINGLE_PAGE;

            } else if (labels.contains(InboxMessage.LabelsEnum.FANFEED)) {
                deepLinkBean.page = Constants.UI_PAGE.FANFEED_SINGLE_PAGE;
            }
            DeepLinkUtil.dispatchPage2(context, deepLinkBean, data);
        }
    }

    private void openMessage(boolean eventType, InboxMessage item, DeepLinkBean deepLinkBean, ExtraMap data) {
        if (!eventType) {
            markAsRead(item);
        }
        DeepLinkUtil.dispatchPage2(context, deepLinkBean, data);
    }

    /**
     * The API is told first, and then the shared label list is switched from UNREAD to READ so
     * later taps on the same row see eventType true. Background resource 0 removes the row's
     * background drawable.
     */
    private void markAsRead(InboxMessage item) {
        ApiCenter.getInstance().markMessageRead(item.getMessageId());
        item.getLabels().add(InboxMessage.LabelsEnum.READ);
        item.getLabels().remove(InboxMessage.LabelsEnum.UNREAD);
        itemRow.setBackgroundResource(0);
    }
}
