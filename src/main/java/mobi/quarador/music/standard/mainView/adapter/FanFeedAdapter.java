/*
 * Binds fan-feed posts to rows that show either a video thumbnail or a main image loaded through
 * Fresco, followed by author, time, boost stars, comments, counts and share buttons. The
 * fragment's RecyclerView decides which positions count as visible. The handler delays both view
 * tracking and playback restarts by 1500 ms. attachedPositions marks positions attached since
 * their last tracked view, so trackPostView sends at most one FanPostView event per attach. items
 * is assigned from outside after construction.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evtelin.Property;

import quarador.android.a878.R;

import java.util.List;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.FanFeedListFragment;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedHolder;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.extendobject.VideoRecyclerView;
import mobi.quarador.music.standard.video.VideoAdapter;
import mobi.quarador.music.standard.video.VideoItem;

/**
 * VideoAdapter is served by getVideoItem, which hands back the post at a position or null.
 */
public final class FanFeedAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VideoAdapter {
    /**
     * Only getItemCount and getPostAt check items for null. selectPost, resetMyStars and
     * trackPostView read it directly.
     */
    public List<FanFeedBean> items;
    /**
     * Set in onAttachedToRecyclerView. resetMyStars uses it, so the adapter must be attached
     * before that call.
     */
    public RecyclerView recyclerView;
    private Context context;
    /**
     * May be null, and then the delayed tracking and playback restarts are not scheduled.
     */
    private Handler handler;

    public FanFeedAdapter(Context context2, Handler handler2, FanFeedListFragment fanFeedListFragment) {
        super();
        fragment = fanFeedListFragment;
        context = context2;
        handler = handler2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FanFeedHolder(this, LayoutInflater.from(context).inflate(R.layout.fanfeed_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        // A holder of any other type is left untouched.
        if (!(viewholder instanceof FanFeedHolder)) {
            return;
        }
        FanFeedHolder viewHolder = (FanFeedHolder) viewholder;
        FanFeedBean feedPost = items.get(position);
        viewHolder.bindPostDebugInfo(feedPost);
        // The tag points back at this holder. The Fresco callbacks check that it still does before
        // changing any views.
        viewHolder.rootView.setTag(viewHolder);
        String mainImageUrl;
        // mediaType 1 and 2 use the video layout. Any other value uses the image layout.
        switch (feedPost.mediaType) {
            case 1:
            case 2:
                viewHolder.vImageGroup.setVisibility(View.GONE);
                viewHolder.vVideoGroup.setVisibility(View.VISIBLE);
                viewHolder.bindLongClick(viewHolder.videoLayout, feedPost);
                viewHolder.bindLongClick(viewHolder.ivVideoThumbnail, feedPost);
                String ivVideoThumbnailUrl = feedPost.thumbnailUrl;
                new StringBuilder("showVideoThumbnail - url: ").append(ivVideoThumbnailUrl).append(", id: ").append(feedPost.id);
                if (!TextUtils.isEmpty(ivVideoThumbnailUrl)) {
                    // Sized from the post's media size when it has one; otherwise once the
                    // thumbnail has loaded.
                    if (feedPost.width > 0 && feedPost.height > 0) {
                        FanFeedHolder.fitImageHeight(viewHolder.ivVideoThumbnail, feedPost.width, feedPost.height);
                    }
                    // The video layout, thumbnail and progress bar stay visible while loading. The
                    // listener hides all except the thumbnail once the request settles.
                    viewHolder.videoLayout.setVisibility(View.VISIBLE);
                    viewHolder.ivVideoThumbnail.setVisibility(View.VISIBLE);
                    viewHolder.pbVideo.setVisibility(View.VISIBLE);

                    // On success the thumbnail is refitted to the decoded image's own size, for
                    // example 1280 by 720, and then the video layout, full texture and progress
                    // bar are hidden. On failure the same three views are hidden without
                    // refitting.
                    ControllerListener<ImageInfo> autoSizeControllerListener = new BaseControllerListener<ImageInfo>() {

                        @Override
                        public final void onFailure(String str, Throwable th) {
                            FanFeedHolder fanFeedHolder = (FanFeedHolder) viewHolder.rootView.getTag();
                            if (fanFeedHolder != null && fanFeedHolder == viewHolder) {
                                viewHolder.videoLayout.setVisibility(View.GONE);
                                viewHolder.TextureFull.setVisibility(View.GONE);
                                viewHolder.pbVideo.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public final void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                            // Without image info the views keep their loading state.
                            if (imageInfo == null) {
                                return;
                            }
                            FanFeedHolder fanFeedHolder = (FanFeedHolder) viewHolder.rootView.getTag();
                            if (fanFeedHolder == null || fanFeedHolder != viewHolder) {
                                return;
                            }
                            FanFeedHolder.fitImageHeight(viewHolder.ivVideoThumbnail, imageInfo.getWidth(), imageInfo.getHeight());
                            viewHolder.videoLayout.setVisibility(View.GONE);
                            viewHolder.TextureFull.setVisibility(View.GONE);
                            viewHolder.pbVideo.setVisibility(View.GONE);
                        }

                    };
                    // If building or setting the request throws, the error is logged and the
                    // progress bar stays visible.
                    try {
                        // Progressive rendering lets Fresco draw partial images while a
                        // progressive JPEG downloads.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ivVideoThumbnailUrl))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setControllerListener(autoSizeControllerListener)
                                .setAutoPlayAnimations(true)
                                .build();
                        viewHolder.ivVideoThumbnail.setController(draweeController);
                    } catch (Exception e) {
                        Log.e("FanFeedHolder", "showVideoThumbnail Exception:" + e);
                    }
                }
                break;
            default: {
                viewHolder.vVideoGroup.setVisibility(View.GONE);
                mainImageUrl = feedPost.imageUrl;
                // Only URLs starting with http, which also covers https, are loaded. An empty or
                // other URL hides the whole image group.
                if (TextUtils.isEmpty(mainImageUrl) || !mainImageUrl.startsWith("http")) {
                    viewHolder.vImageGroup.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = viewHolder.vImageGroup.getLayoutParams();
                    // The group's height is set to the screen width in pixels, so a screen 1080
                    // pixels wide gets an image area 1080 pixels tall whatever the image's shape.
                    layoutParams.height = SysApplication.getInstance().screenWidth;
                    viewHolder.vImageGroup.setLayoutParams(layoutParams);

                    viewHolder.vImageGroup.setVisibility(View.VISIBLE);
                    viewHolder.pbImage.setVisibility(View.VISIBLE);
                    viewHolder.bindLongClick(viewHolder.vImageGroup, feedPost);

                    // Both callbacks only hide pbImage. With tap-to-retry enabled, a failed image
                    // can be reloaded by tapping it.
                    ControllerListener<ImageInfo> primaryImageControllerListener = new BaseControllerListener<ImageInfo>() {

                        @Override
                        public final void onFailure(String str, Throwable th) {
                            FanFeedHolder fanFeedHolder = (FanFeedHolder) viewHolder.rootView.getTag();
                            if (fanFeedHolder == null || fanFeedHolder != viewHolder)
                                return;
                            viewHolder.pbImage.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo == null)
                                return;
                            FanFeedHolder fanFeedHolder = (FanFeedHolder) viewHolder.rootView.getTag();
                            if (fanFeedHolder == null || fanFeedHolder != viewHolder)
                                return;
                            viewHolder.pbImage.setVisibility(View.GONE);
                        }
                    };
                    try {
                        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mainImageUrl))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        // setOldController lets Fresco reuse the recycled view's controller. The
                        // casts are needed because the chained setters return the abstract builder
                        // type, and a failed cast is logged.
                        AbstractDraweeController draweeController = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco
                                .newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setOldController(viewHolder.ivMainImage.getController()))
                                .setControllerListener(primaryImageControllerListener)
                                .setTapToRetryEnabled(true)
                                .setAutoPlayAnimations(true)).build();
                        viewHolder.ivMainImage.setController(draweeController);
                    } catch (ClassCastException e) {
                        Log.e("FanFeedHolder", "setMainImage ClassCastException e = " + e);
                    }
                }
                break;
            }
        }
        // Until the post's boosters are loaded, null keeps the board's spinner showing.
        viewHolder.bindFanStars(feedPost.fansLoaded ? feedPost.getBoostEntries() : null);
        // myStarCount is the value that resetMyStars writes into each post.
        viewHolder.refreshMyHeader(feedPost.myStarCount);
        viewHolder.imageLoader.displayImage(BoostUtils.getAvatarUrl(false, feedPost.authorId, feedPost.authorAvatar), viewHolder.ivAuthorAvatar, viewHolder.avatarOptions);
        viewHolder.tvPostTime.setText(TextFormatter.formatTimeAgoStyled(System.currentTimeMillis(), feedPost.createdAt, false));
        // The superfan badge follows the post's own flag, not the sender data used elsewhere.
        viewHolder.ivSubscribeBadge.setVisibility(feedPost.isSuperfan ? View.VISIBLE : View.GONE);
        viewHolder.bindPost(feedPost);
        viewHolder.bindComments(feedPost.getComments());
        viewHolder.tvStarCount.setText(String.valueOf(feedPost.starCount));
        viewHolder.tvCommentCount.setText(String.valueOf(feedPost.commentCount));
        // Share buttons depend on whether the current user is an artist and on the post's share
        // URL.
        viewHolder.updateShareButtons(SysApplication.getInstance().isArtist(), feedPost.shareUrl);

    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be laid out before items is
        // assigned.
        return items == null ? 0 : items.size();
    }

    /**
     * Keyed by adapter position. TRUE is stored on attach, false once the view has been tracked,
     * and the entry is removed on detach.
     */
    private LongSparseArray<Boolean> attachedPositions = new LongSparseArray<Boolean>();

    @Override
    public final VideoItem getVideoItem(int i) {
        return getPostAt(i);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        // getAdapterPosition can be -1 while a change is pending, and the entry is then stored
        // under -1.
        int position = viewHolder.getAdapterPosition();
        long itemId = getItemId(position);
        attachedPositions.put(position, Boolean.TRUE);
        new StringBuilder("onViewAttachedToWindow , Position: ").append(position).append(", feedId: ").append(itemId);
        // The entry is recorded before this check. Tracking is scheduled only when the social
        // media page is current, the fragment is not paused and a handler exists.
        if (!"SocialMedia".equalsIgnoreCase(MainActivity.currentPageName) || FanFeedListFragment.isOnPause || handler == null) {
            return;
        }
        // Only position 0 is scheduled here. Other positions are tracked only through direct calls
        // to trackPostView.
        if (position == 0) {
            // After 1500 ms visibility is checked again, so a row scrolled away in that time is
            // not tracked.
            handler.postDelayed(new Runnable() {
                public final void run() {
                    trackIfVisible(position);
                }
            }, 1500);

        }
    }

    /**
     * A position counts as shown when it is the first completely visible or first visible item of
     * a LinearLayoutManager. Any other layout manager, or a null RecyclerView, never counts.
     */
    private void trackIfVisible(int position) {
        boolean isShown = false;
        VideoRecyclerView video_recyclerview = fragment.recyclerView;
        if (video_recyclerview != null) {
            RecyclerView.LayoutManager layoutmanager = fragment.recyclerView.getLayoutManager();
            if (layoutmanager != null && (layoutmanager instanceof LinearLayoutManager)) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutmanager;
                if (position == linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        || position == linearLayoutManager.findFirstVisibleItemPosition()
                        && position == linearLayoutManager.findFirstVisibleItemPosition()) {
                    isShown = true;
                }
            }
        }
        // Pause is checked again because the fragment may have paused during the delay.
        if (isShown && !FanFeedListFragment.isOnPause)
            trackPostView(position);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        // Removing the entry lets a later re-attach make the position trackable again.
        attachedPositions.remove(viewHolder.getAdapterPosition());
    }

    public final FanFeedBean getPostAt(int i) {
        // Out-of-range positions such as -1 or the list size give null instead of throwing.
        return i < 0 || i >= getItemCount() ? null : items.get(i);
    }

    /**
     * indexOf gives -1 for a post not in items, and that -1 is stored as the view model's selectedIndex. Playback
     * restarts 1.5 s later and is skipped when there is no handler.
     */
    public final void selectPost(FanFeedBean feedPost) {
        int pos = items.indexOf(feedPost);
        SysApplication.getInstance().fanFeedListViewModel.setSelectedIndex(pos);
        SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(feedPost);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public final void run() {
                    restartVideoPlayback();
                }
            }, 1500);
        }
    }

    public FanFeedListFragment fragment;

    /**
     * The fragment field must be set by the time the delayed runnable fires.
     */
    private void restartVideoPlayback() {
        fragment.restartVideoPlayback();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView2) {
        super.onAttachedToRecyclerView(recyclerView2);
        recyclerView = recyclerView2;
    }

    /**
     * Each post's own star count is taken from the map by post id. Ids missing from the map get 0,
     * so a map holding only id 42 with value 3 gives post 42 a count of 3 and every other post 0.
     */
    public final void resetMyStars(LongSparseArray<Integer> longSparseArray) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FanFeedBean feedPost = items.get(i);
            int intValue = longSparseArray.get(feedPost.id, 0).intValue();
            feedPost.myStarCount = intValue;
            // Off-screen positions have no holder and return null, which fails the instanceof test
            // and goes to notifyItemChanged. That row then picks up the new count when it is bound
            // again.
            RecyclerView.ViewHolder findViewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(i);
            if (findViewHolderForAdapterPosition instanceof FanFeedHolder) {
                FanFeedHolder fanFeedHolder = (FanFeedHolder) findViewHolderForAdapterPosition;
                fanFeedHolder.refreshMyHeader(intValue);
                fanFeedHolder.updateShareButtons(SysApplication.getInstance().isArtist(), feedPost.shareUrl);
                new StringBuilder("resetMyStars - position: ").append(i).append(", postId: ").append(feedPost.id);
            } else {
                notifyItemChanged(i);
                new StringBuilder("resetMyStars - position: ").append(i).append(", postId: ").append(feedPost.id).append("(notifyItemChanged)");
            }
        }
    }

    /**
     * Fires at most once per attach. For example, after position 0 attaches, the first call finds
     * TRUE, stores false and tracks, and later calls find false and do nothing until a detach and
     * re-attach.
     */
    public final void trackPostView(int i) {
        if (attachedPositions.get(i, false)) {
            // The entry is cleared before the bounds check, so an out-of-range position still uses
            // up its attach.
            attachedPositions.put(i, false);
            if (i >= 0 && i < items.size()) {
                SysApplication.getInstance().analyticsClient.track("FanPostView", new Property().withMediaInfo(items.get(i)));
            }
        }
    }

}
