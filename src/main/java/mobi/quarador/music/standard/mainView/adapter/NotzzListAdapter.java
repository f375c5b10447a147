/*
 * Backs a scrolling feed whose rows mix posts with two kinds of native ad rows, and wires each
 * post row to open, star, boost and delete actions. buildItemList interleaves ad items into the
 * post list according to the ad rule configs, and setItems installs the result in the shared items
 * list. getItemViewType, onCreateViewHolder and onBindViewHolder then map each row to a holder and
 * fill it in. Taps on a post row pass through a login gate and a subscription gate before reaching
 * onBoostClick, which either boosts once through callBoostApi or opens the popup from
 * showBoostPopup. Attach and detach callbacks keep per-position visibility flags for page-view
 * events and track ad impressions.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.gesture.zoom.ZoomBuilder;
import com.gesture.zoom.ZoomListener;
import com.torrobex.sdk.NativeAd.Image;
import com.torrobex.sdk.NativeAd.MediaView;
import com.evtelin.Property;
import com.evtelin.Property.FeedPostBar;
import com.evtelin.Property.PVSource;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMultimediaResolution;
import io.swagger.client.feed.model.FeedPost.PostStatusEnum;
import io.swagger.client.feed.model.FeedPost.PostTypeEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.aggregate.Constants.UI_PAGE;
import mobi.quarador.music.api.ApiCenter.EntryType;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.HeartsSyncCallback;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.CommentList;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.mainView.PlayPanelLayout.ButtonClickEnum;
import mobi.quarador.music.standard.mainView.viewHolder.AdViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.FeedTorrobexAdViewHolder;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzListViewHolder;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.BlurPostprocessor;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.TranslationUtil.TranslationType;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.config.AdRuleConfig;
import mobi.quarador.music.standard.util.ads.AdConfigUtil;
import mobi.quarador.music.standard.util.ads.AdManager;
import mobi.quarador.music.standard.util.ads.bean.AdBean;
import mobi.quarador.music.standard.util.amplitude.events.AdImpressionEvent;
import mobi.quarador.music.standard.util.amplitude.events.ClickedLockedPostEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.torrobex.TorrobexAdItem;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.RedirectListener;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.task.DelayTask;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoAdapter;
import mobi.quarador.music.standard.video.VideoItem;
import mobi.quarador.music.standard.service.MusicService;

public final class NotzzListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RedirectListener, VideoAdapter
{

    /**
     * Holds mixed rows of FeedPost2, AdBean and TorrobexAdItem, which getItemViewType maps to 0, 1
     * and 2. A null entry makes getItemViewType throw.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * Keyed by the post id as a string. TRUE means a first tap on that post's media is still
     * waiting out its 250 ms window; the tap handlers and their delayed finishers reset it to
     * FALSE.
     */
    private Map<String, Boolean> toggleStates = new HashMap<>();
    /**
     * Adapter position of the first row ever bound. It is -1 until then and is set only once.
     */
    int firstPosition = -1;
    /**
     * Assigned in onAttachedToRecyclerView. animateGoButton and refreshTapHere dereference it, so
     * they must only be called after the adapter is attached.
     */
    private RecyclerView recyclerView;
    /**
     * Window y coordinate in pixels above which the Go button counts as hidden under the header.
     * animateGoButton compares against it.
     */
    private int topOffset;
    private int screenWidth = SysApplication.getInstance().screenWidth;
    /**
     * Lower edge of the band where the Go button counts as on screen. For example, a 1920 px
     * screen where 40 dp is 120 px gives 1800.
     */
    private int visibleBottom = SysApplication.getInstance().screenHeight - SysApplication.getInstance().dpToPx(40);
    /**
     * Keyed by adapter position. onViewAttachedToWindow sets TRUE, reportItemPv consumes it, and
     * onViewDetachedFromWindow removes it, so each attach allows one page-view report.
     */
    private LongSparseArray<Boolean> visibleStates = new LongSparseArray<>();
    /**
     * Main and secondary theme colours as "#rrggbb" strings. They are built in the constructor and
     * used in the HTML for torrobex ad titles.
     */
    private String secondaryColorHex;
    private String mainColorHex;
    /**
     * Only the MediaView from the latest torrobex bind is kept, and muteVideoAd acts on that one.
     */
    private MediaView mediaView;
    public NotzzFragment fragment;
    /**
     * Used to inflate post rows, start intents and services, show dialogs and read colours. It may
     * be finishing when boost callbacks arrive, which is why showBoostPopup and refreshBoostViews
     * check isFinishing.
     */
    FragmentActivity activity;
    /**
     * Time of the most recent attach of any row, not of a particular row. onViewDetachedFromWindow
     * compares against it for ad impressions.
     */
    private long lastAttachTime;
    /**
     * May be null; the delayed top-row page view and the delayed forcePlayVideo event are then
     * skipped.
     */
    Handler handler;
    /**
     * Boost popup shared by all rows. showBoostPopup reuses it while it is showing and replaces it
     * otherwise.
     */
    public PopupWindow popupWindow;
    /**
     * Number of posts passed to the latest buildItemList call, counting any that lie before
     * baseIndex.
     */
    public int postCount;

    /**
     * Computes the header offset and theme colours, then builds and installs the first item list.
     * Posts are only built when the list is non-empty, so a null or empty feedPosts leaves items
     * empty without a notify.
     */
    public NotzzListAdapter(FragmentActivity activity, Handler handler,
                            List<FeedPost2> feedPosts, NotzzFragment notzzFragment)
    {
        // topOffset = header + status bar height
        int headerHeight = SysApplication.getInstance().dpToPx(113);
        int statusBarHeight = 0;
        // Looks up the platform's status bar dimension by name. getIdentifier returns 0 when it is
        // missing, and the height then stays 0.
        int resourceId = SysApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = SysApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        topOffset = headerHeight + statusBarHeight;
        SysApplication.getInstance();
        SysApplication.getInstance();
        new StringBuilder("feedPosts.size = ").append(feedPosts.size());
        this.activity = activity;
        this.handler = handler;
        if (!items.isEmpty()) {
            items.clear();
        }
        this.fragment = notzzFragment;
        // Integer.toHexString of an opaque ARGB colour gives eight hex digits; substring(2) drops
        // the alpha byte. For example, 0xFFE91E63 becomes "ffe91e63", and then "#e91e63".
        mainColorHex = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.main_color)).substring(2);
        secondaryColorHex = "#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.secondary_color)).substring(2);
        if (feedPosts != null && feedPosts.size() > 0) {
            List<Object> itemList = buildItemList(feedPosts, 0);
            setItems(itemList);
        }
        SysApplication.getInstance();
    }

    /**
     * Returns posts from baseIndex onward, with ad items placed immediately before each post whose
     * index matches an ad rule. Indices passed to isAdSlot are post indices, not positions in the
     * returned list, so ads do not shift later slots. For example, a rule with start 2 and freq 5
     * puts an ad before posts 2, 7 and 12. Posts before baseIndex are left out of the result
     * entirely.
     */
    public final List<Object> buildItemList(List<FeedPost2> posts, int baseIndex)
    {
        SysApplication.getInstance();
        postCount = posts.size();
        // Records one feed browse in the frequency counter each time a list is built.
        FreqUtil.getInstance().browseTimes.put(1, 1);
        List<Object> result = new ArrayList<>();
        List<AdRuleConfig> reference = AdConfigUtil.getInstance().configs;
        // With no configs loaded, placementSize is 0 and the result is just the posts.
        int placementSize = (reference == null) ? 0 : reference.size();

        int size = posts.size();
        for (int i2 = baseIndex; i2 < size; i2++) {
            // i walks the ad rules. It is advanced only at the end of the try block, so an
            // exception in any rule abandons the remaining rules for this post, though the post
            // itself is still added below.
            int i = 0;
            while (i < placementSize) {
                try {
                    AdRuleConfig adConfigBean = reference.get(i);
                    int networkSize = adConfigBean.network.size();
                    new StringBuilder("conjugate - TextUtils.isDigitsOnly(String.valueOf(adConfigBean.getStart())) = ").append(TextUtils.isDigitsOnly(String.valueOf(adConfigBean.start)));
                    new StringBuilder("conjugate - adConfigBean.getStart() = ").append(adConfigBean.start);
                    new StringBuilder("conjugate - TextUtils.isEmpty(adConfigBean.getPid()) = ").append(TextUtils.isEmpty(adConfigBean.pid));
                    new StringBuilder("conjugate - TextUtils.isEmpty(adConfigBean.getUiid()) = ").append(TextUtils.isEmpty(adConfigBean.uiid));
                    // isDigitsOnly rejects "null" and any string with a minus sign, so only
                    // non-negative starts pass. A rule also needs a non-empty uiid and pid.
                    if (TextUtils.isDigitsOnly(String.valueOf(adConfigBean.start))
                        && adConfigBean.start != -1
                        && !TextUtils.isEmpty(adConfigBean.uiid)
                        && !TextUtils.isEmpty(adConfigBean.pid)) {
                        // Each entry in the rule's network list is checked separately, so a rule
                        // naming a network twice can add two ads before the same post.
                        for (int i4 = 0; i4 < networkSize; i4++) {
                            String network = adConfigBean.network.get(i4);
                            new StringBuilder("conjugate - TextUtils.isEmpty(network) = ").append(TextUtils.isEmpty(network));
                            if (!TextUtils.isEmpty(network))
                            {
                                if (network.equals("fb")) {
                                    AdConfigUtil.getInstance();
                                    if (AdConfigUtil.isValid(adConfigBean)) {
                                        if (isAdSlot(i2, reference.get(i).start, reference.get(i).freq)) {
                                            // The ad manager may hand back a null ad.
                                            // onBindViewHolder then collapses that row to 1 px
                                            // instead of showing it.
                                            NativeAd ad = AdManager.getInstance().getNativeAd("feed");
                                            String pid = reference.get(i).pid;
                                            AdBean adBean = new AdBean();
                                            adBean.nativeAd = ad;
                                            adBean.placementId = pid;
                                            result.add(adBean);
                                        }
                                        // A valid fb config skips the torrobex check for this
                                        // network entry. Each fb entry in networks adds its own ad
                                        // when the slot matches.
                                        continue;
                                    }
                                }
                                // A fresh torrobex NativeAd is created and starts loading here. It
                                // may still be loading when the row is bound, which is why the
                                // bind checks isValid before showing it.
                                if (network.equals("torrobex")) {
                                    AdConfigUtil.getInstance();
                                    if (AdConfigUtil.isValid(adConfigBean) && isAdSlot(i2, reference.get(i).start, reference.get(i).freq)) {
                                        TorrobexAdItem item = new TorrobexAdItem();
                                        MainActivity mainActivity = MainActivity.getInstance();
                                        // MainActivity.sharedFlag is reset whenever an torrobex ad
                                        // is created here. The torrobex branch of onBindViewHolder
                                        // reads it to pick which ad instance to show.
                                        MainActivity.sharedFlag = false;
                                        com.torrobex.sdk.NativeAd ad
                                            = new com.torrobex.sdk.NativeAd(mainActivity,
                                                "IN_CONTENT_NATIVE");
                                        ad.setAdListener(new MainActivity.TorrobexAdListener(mainActivity, ad));
                                        ad.loadAd(0L);
                                        item.nativeAd = ad;
                                        result.add(item);
                                    }
                                }
                            }
                        }
                    }
                    i++;
                } catch (Exception e) {
                    // Logs and stops the rule loop for this post only; the outer loop continues
                    // with the next post.
                    Log.e("NotzzListAdapter", "placementSize for each Exception e = " + e);
                    break;
                }
            }
            // The post always follows any ads inserted for its index.
            result.add(posts.get(i2));
        }
        SysApplication.getInstance();
        return result;
    }

    /**
     * Logs Ad_Click_pid with SysApplication.amplitudeApiKey as the value each time the ad unit is
     * clicked.
     */
    private static void trackSplashAdClick(View v)
    {
        AmplitudeTracker.getInstance();
        // Sent as one event per click. The value is the same application-wide key on every call,
        // not the clicked ad's placement.
        AmplitudeTracker.logEvent("Ad_Click_pid", SysApplication.amplitudeApiKey);
        new StringBuilder("SysApplication.amplitudeApiKey = ").append(SysApplication.amplitudeApiKey);
    }

    /*package*/ static void setVideoHeight(EscapeImageView iv, int w, int h)
    {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        boolean isLandscape = w > h;
        if (isLandscape)
        {
            params.height = SysApplication.getInstance().dpToPx(200);
        }
        else{
            params.height = SysApplication.getInstance().screenWidth;
            // In the portrait case the sibling blur_video view, if the parent has one, receives
            // the same LayoutParams object, so both views share that height.
            ViewParent parentView = iv.getParent();
            if (parentView != null && (parentView instanceof View))
            {
                View blurVideo = ((View) parentView).findViewById(R.id.blur_video);
                if (blurVideo != null)
                {
                    blurVideo.setLayoutParams(params);
                }
            }
        }
        iv.setLayoutParams(params);
    }

    /*package*/ static void trackLockedPostTap(FeedPost2 post)
    {
        SysApplication.getInstance().feedPostsViewModel.cachePost(post);
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SUBSCRIBE_PAGE_PV", "Locked_Post");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SOCIAL_LOGIN_PV", "Feed");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("CLICKED_LOCKED_POST", "1");
        ClickedLockedPostEvent.getInstance().send();
    }

    /**
     * Posted 1.5 s after a deletion so that screen listeners can restart video playback on
     * whatever row is now in place.
     */
    private static void postForcePlayVideo()
    {
        EventBus.getDefault().post(new ScreenEvent(EventType.forcePlayVideo));
    }


    /**
     * Fetches the cached BoostEntry for this post and the current user, creating and caching one
     * when absent. boostCount is overwritten on every call, so callBoostApi resets the cached
     * entry to 0 and showBoostPopup sets it to the user's current count.
     */
    private static BoostEntry getOrCreateRecord(long postId, int fanBoosted)
    {
        BoostEntry entry = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
        if (entry == null)
        {
            BoostEntry newEntry = new BoostEntry();
            newEntry.postId = postId;
            newEntry.userId = SysApplication.userId;
            entry = newEntry.build();
            SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, entry);
        }
        entry.boostCount = fanBoosted;
        return entry;
    }

    // An ad goes at startPosition and then after every n further items.
    private static boolean isAdSlot(int currentIndex, Integer start, Integer freq)
    {
        // A missing start never matches; a missing frequency places only the first ad.
        int startPosition = start == null ? -1 : start;
        int n = freq == null ? 0 : freq;
        // Worked case with start 2 and freq 5: index 7 gives (7-2)%5 == 0 and matches, while index
        // 4 gives 2 and does not. With freq 0 only index 2 matches, and any index below 2 fails
        // the second test.
        return startPosition >= 0 &&
            currentIndex >= startPosition &&
            ((n > 0 && (currentIndex - startPosition) % n == 0) || currentIndex == startPosition);
    }

    private static void hideView(View view)
    {
        view.setVisibility(View.GONE);
    }

    @Override
    public final int getItemViewType(int position)
    {
        // getItem returns null for out-of-range positions, so a bad position also ends in the
        // exception below.
        Object item = getItem(position);
        if (item == null)
        {
            throw new IllegalStateException("Null object added");
        }
        if (item instanceof FeedPost2)
        {
            return 0;
        }
        if (item instanceof AdBean)
        {
            return 1;
        }
        if (item instanceof TorrobexAdItem)
        {
            return 2;
        }
        // Any other object falls back to the post type. onBindViewHolder then leaves such a row
        // untouched because it is not a FeedPost2.
        return 0;
    }

    @Override
    public final VideoItem getVideoItem(int position)
    {
        Object item = getItem(position);
        if (item != null)
        {
            if (item instanceof VideoItem)
            {
                return (VideoItem) item;
            }
        }
        return null;
    }

    public final Object getItem(int position)
    {
        // Bounds check lets callers pass RecyclerView.NO_POSITION (-1) or stale positions and get
        // null instead of an exception.
        boolean validIndex = position >= 0 && position < items.size();
        if (validIndex)
        {
            return items.get(position);
        }
        return null;
    }

    /**
     * Sends FeedPostView at most once per attach. The flag is cleared before tracking, so repeat
     * calls for the same position do nothing until the row is attached again. An torrobex row uses
     * up its flag without sending an event.
     */
    public final void reportItemPv(int position)
    {
        long k = position;
        // A position that was never attached, or was already reported, reads as FALSE and does
        // nothing.
        boolean bool = visibleStates.get(k, Boolean.FALSE);
        if (bool)
        {
            visibleStates.put(k, Boolean.FALSE);
            Object obj = getItem(position);
            if ((obj instanceof FeedPost2))
            {
                SysApplication.getInstance().analyticsClient.track("FeedPostView",
                    new Property().withFeedPost((FeedPost2)obj));
                return;
            }
            if ((obj instanceof AdBean))
            {
                AdBean adBean = (AdBean) obj;
                SysApplication.getInstance().analyticsClient.track("FeedPostView",
                    new Property().withAdPost(adBean.placementId));
            }
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // The position may be NO_POSITION (-1) if the holder is not tied to a row; the flag is
        // then stored under -1.
        int adapterPosition = holder.getAdapterPosition();
        long itemId = getItemId(adapterPosition);
        visibleStates.put(adapterPosition, Boolean.TRUE);
        new StringBuilder("onViewAttachedToWindow , Position: ").append(adapterPosition).append(", feedId: ")
                .append(itemId);
        // Only the top row schedules its own report here, and only while the "Notzz" page is
        // current and not paused. The 1.5 s delay lets reportVisibleItem confirm it is still the
        // first visible row before reporting.
        if ("Notzz".equalsIgnoreCase(MainActivity.currentPageName) && !NotzzFragment.isOnPause && handler != null && adapterPosition == 0)
        {
            handler.postDelayed(() -> reportVisibleItem(adapterPosition), 1500L);
        }
        lastAttachTime = System.currentTimeMillis();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        int adapterPosition = holder.getAdapterPosition();
        // Removing the flag drops any unreported view, so a row that scrolls away before being
        // reported is never counted for that attach.
        visibleStates.remove(adapterPosition);
        if (holder instanceof AdViewHolder)
        {
            // An ad impression counts only if at least 1000 ms passed since the latest attach of
            // any row, not since this ad's own attach.
            if (System.currentTimeMillis() - lastAttachTime >= 1000L)
            {
                AdImpressionEvent.getInstance().send();
                return;
            }
        }
        else if (holder instanceof FeedTorrobexAdViewHolder)
        {
            // Torrobex video ads are muted when their row leaves the screen.
            muteVideoAd();
            // splashShown is a one-shot flag: it is cleared here, and music playback and the play
            // panel page are restored only on the first qualifying detach.
            if (SysApplication.getInstance().splashShown)
            {
                SysApplication.getInstance().splashShown = false;
                // CHANGE_PLAY toggles, so it is sent only while the music is not playing.
                if (!SysApplication.getInstance().playMusicViewModel.isPlaying())
                {
                    Intent resume = new Intent(activity, MusicService.class);
                    resume.setAction("mobi.quarador.music.standard.CHANGE_PLAY");
                    activity.startService(resume);
                }
                PlayPanelLayout.setCurrentPage(ButtonClickEnum.NotzzPage);
            }
        }
    }

    @Override
    public final long getItemId(int position)
    {
        Object item = getItem(position);
        // Ad rows all report id 0, so ids are unique only among posts.
        return item instanceof FeedPost2 ? ((FeedPost2) item).getPostId().longValue() : 0L;
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // View types must match getItemViewType: 0 for a post, 1 for AdBean, 2 for TorrobexAdItem.
        // Any other value throws.
        if (viewType == 0)
        {
            // Post holders receive this adapter and are inflated from the activity; ad holders are
            // inflated from the parent's context.
            return new NotzzListViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.feed_item, parent, false));
        }
        if (viewType == 1)
        {
            return new AdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_item, parent, false));
        }
        if (viewType != 2)
        {
            throw new RuntimeException("there is no type that matches the type " + viewType
                    + " + make sure your using types correctly");
        }
        return new FeedTorrobexAdViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.torrobex_ad_list_item, parent, false));
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Returns true to consume the long press, so no click is delivered after it.
     */
    private boolean onPostLongPress(FeedPost2 post, View v)
    {
        confirmDeletePost(post);
        return true;
    }

    private void bindLongClick(View view, FeedPost2 post)
    {
        // Only artists get delete on long press, and only for posts with a positive id.
        if (SysApplication.getInstance().isArtist() && post.getPostId() > 0L)
        {
            view.setOnLongClickListener(pressed -> onPostLongPress(post, pressed));
        }
    }

    public final void setItems(List<Object> itemList)
    {
        // A null list is ignored and leaves the current rows in place. Otherwise the contents are
        // replaced and every row is rebound.
        if (itemList != null)
        {
            items.clear();
            items.addAll(itemList);
            notifyDataSetChanged();
            new StringBuilder("playVideo - setItemList, notifyDataSetChanged(), playId: ").append(EMVideoManager.getOrCreateInstance().feedId);
            return;
        }
    }

    public final void muteVideoAd()
    {
        // Acts only on the MediaView from the latest torrobex bind and mutes it only when it is
        // not already muted, so repeated calls are harmless.
        if (mediaView != null)
        {
            boolean shouldMute = !mediaView.isMute();
            if (shouldMute)
            {
                mediaView.mute();
            }
        }
    }

    private void reportVisibleItem(int position)
    {
        // Checks that the row is still at the top after the 1.5 s delay, either as the first fully
        // visible row or as the first partly visible one.
        if (position == fragment.layoutManager.findFirstCompletelyVisibleItemPosition()
            || (position == fragment.layoutManager.findFirstVisibleItemPosition()
                && position == fragment.layoutManager.findFirstVisibleItemPosition()))
        {
            // Pause is checked again because the fragment may have paused during the delay.
            if (!NotzzFragment.isOnPause)
            {
                reportItemPv(position);
            }
        }
    }

    /**
     * Asks for confirmation before deleting. The cancel button does nothing; the confirm button
     * starts the server delete on a background AsyncTask with no callback, then removes the post
     * from the local rows at once.
     */
    public final void confirmDeletePost(final FeedPost2 post)
    {
        String titleText = null;
        String message = activity.getString(R.string.feed_delete_confirm);
        String cancelText = activity.getString(R.string.cancel);
        String confirmText = activity.getString(R.string.DeletePostDBDelete);
        TwoButtonListener twoButtonListener = new TwoButtonListener()
        {
            @Override
            public final void onLeftClick()
            {
            }

            @Override
            public final void onRightClick()
            {
                final long postId = post.getPostId();
                new AsyncTask<Object, Void, Object>() {
                    @Override
                    protected final Object doInBackground(Object... ignored)
                    {
                        EscapexApi.deleteFeed(postId, (HeartsSyncCallback) null);
                        return null;
                    }
                }.execute();
                // The index is read before removal, so the view model gets the row's position
                // counting ad rows. indexOf gives -1 if the post is no longer in the list.
                int deletePosition = items.indexOf(post);
                if ((post instanceof FeedPost2))
                {
                    SysApplication.getInstance().feedPostsViewModel.selectedIndex = deletePosition;
                    SysApplication.getInstance().feedPostsViewModel.markRemoved(post);
                }
                items.remove(post);
                if (handler != null)
                {
                    // Delayed so the list has settled before screen listeners are told to force
                    // video playback.
                    handler.postDelayed(new Runnable() { public final void run() { NotzzListAdapter.postForcePlayVideo(); } }, 1500L);
                }
            }
        };
        DialogUtil.showTwoButtonDialog(activity, titleText, message, cancelText, confirmText, twoButtonListener);
    }

    /**
     * Runs 250 ms after a first tap. If no second tap cleared the flag in between, the tap counts
     * as a single tap and opens the post through performStarAction.
     */
    private void finishVideoStar(String videoUrl, FeedPost2 post)
    {
        if (toggleStates.containsKey(videoUrl) && toggleStates.get(videoUrl))
        {
            toggleStates.put(videoUrl, Boolean.FALSE);
            performStarAction(post);
        }
    }

    // A second tap within 250 ms stars the post; a single tap opens it.
    private void onVideoStarTap(FeedPost2 post, NotzzListViewHolder holder, View v)
    {
        String videoUrl = String.valueOf(post.getPostId());
        if (toggleStates.containsKey(videoUrl) && toggleStates.get(videoUrl))
        {
            toggleStates.put(videoUrl, Boolean.FALSE);
            runStarAction(holder.vVideoShining, holder, post);
            return;
        }
        toggleStates.put(videoUrl, Boolean.TRUE);
        new DelayTask(() -> finishVideoStar(videoUrl, post)).execute(250);
    }

    /**
     * Image counterpart of finishVideoStar, reached from onImageStarTap's delayed task.
     */
    private void finishImageStar(String videoUrl, FeedPost2 post)
    {
        if (toggleStates.containsKey(videoUrl) && toggleStates.get(videoUrl))
        {
            toggleStates.put(videoUrl, Boolean.FALSE);
            performStarAction(post);
        }
    }

    /**
     * Same two-tap rule as the video version: a second tap within 250 ms flashes vImageShining and
     * stars the post, and a lone tap opens it.
     */
    private void onImageStarTap(FeedPost2 post, NotzzListViewHolder holder, View v)
    {
        String videoUrl = String.valueOf(post.getPostId());
        if (toggleStates.containsKey(videoUrl) && toggleStates.get(videoUrl))
        {
            toggleStates.put(videoUrl, Boolean.FALSE);
            runStarAction(holder.vImageShining, holder, post);
            return;
        }
        toggleStates.put(videoUrl, Boolean.TRUE);
        new DelayTask(() -> finishImageStar(videoUrl, post)).execute(250);
    }

    /**
     * Single-tap action that opens the post. A user who is not logged in gets a browse count
     * recorded and a login prompt; fragment.loginCache keeps the action so it can be run after
     * login.
     */
    private void performStarAction(FeedPost2 post)
    {
        if (SysApplication.loggedIn)
        {
            openPost(post);
            return;
        }
        FreqUtil.getInstance().browseTimes.put(1, 1);
        fragment.loginCache = () -> proceedToPost(post);
        Navigator.requireLogin(activity, EntryType.TYPE_FEED_CONTENT, null);
    }

    private void proceedToPost(FeedPost2 post)
    {
        openPost(post);
    }

    /**
     * A locked post and a user without a subscription lead to the subscribe page after tracking.
     * Otherwise the post's comment screen opens.
     */
    private void openPost(FeedPost2 post)
    {
        if (post.getSubscriberOnly() && !SysApplication.getInstance().isSubscribed())
        {
            trackLockedPostTap(post);
            Navigator.startActivityFor(activity, SubscribeActivity.class, null);
            return;
        }
        Navigator.openFeedCommentsItem(activity, post, null);
    }

    /**
     * Double-tap action. Logged-in users go straight to the star animation and boost; others are
     * prompted to log in, with the retry kept in fragment.loginCache.
     */
    private void runStarAction(View view, NotzzListViewHolder holder, FeedPost2 post)
    {
        if (SysApplication.loggedIn)
        {
            animateStarSuccess(view, holder, post);
            return;
        }
        FreqUtil.getInstance().browseTimes.put(1, 1);
        fragment.loginCache = () -> retryStarAction(view, holder, post);
        Navigator.requireLogin(activity, EntryType.TYPE_FEED_CONTENT, null);
    }

    private void retryStarAction(View view, NotzzListViewHolder holder, FeedPost2 post)
    {
        animateStarSuccess(view, holder, post);
    }

    /**
     * A locked post sends the user to subscribe instead. Otherwise the shining overlay shows for
     * 1000 ms, a star event is logged, and the boost flow starts through onBoostClick.
     */
    private void animateStarSuccess(View view, NotzzListViewHolder holder, FeedPost2 post)
    {
        if (post.getSubscriberOnly() && !SysApplication.getInstance().isSubscribed())
        {
            trackLockedPostTap(post);
            Navigator.startActivityFor(activity, SubscribeActivity.class, null);
            return;
        }
        view.setVisibility(View.VISIBLE);
        new DelayTask(() -> hideView(view)).execute(1000);
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("sso_Feed_Post_Star", "sso_Feed_Post_Star");
        onBoostClick(holder, post);
    }

    /**
     * Walks positions i through i2 inclusive. Positions outside the list give null and are
     * skipped, as are ad rows and posts without a deep link.
     */
    public final void animateGoButtons(int i, int i2)
    {
        int position = i;
        for (; position <= i2; position++)
        {
            Object item = getItem(position);
            if (item instanceof FeedPost2)
            {
                boolean hasDeepLink = BoostUtils.hasDeepLink(((FeedPost2) item).getDeepLink());
                if (hasDeepLink)
                {
                    animateGoButton(position);
                }
            }
        }
    }

    private void animateGoButton(int position)
    {
        // Rows that are not currently laid out have no holder and are skipped. This needs
        // recyclerView to be set by onAttachedToRecyclerView.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh instanceof NotzzListViewHolder)
        {
            TextView TextView = ((NotzzListViewHolder) vh).tvGo;
            int[] locs = new int[2];
            TextView.getLocationInWindow(locs);
            int y = locs[1];

            int targetColor;
            // Visible means strictly between topOffset and visibleBottom. For example, with 400
            // and 1800, y = 900 fades to the end colour and y = 300 goes back to the start colour.
            boolean isVisible = y > topOffset && y < visibleBottom;
            if (isVisible)
            {
                targetColor = ContextCompat.getColor(activity, R.color.color_go_end);
            }
            else{
                targetColor = ContextCompat.getColor(activity, R.color.color_go_start);
            }
            int startColor = ContextCompat.getColor(activity, R.color.color_go_start);
            // Starts from the button's current ColorDrawable colour when it has one, so repeated
            // scroll calls continue from the present colour instead of jumping.
            Drawable background = TextView.getBackground();
            if (background instanceof ColorDrawable)
            {
                startColor =  ((ColorDrawable) background).getColor();
            }

            ObjectAnimator animator = ObjectAnimator.ofInt(TextView, "backgroundColor", startColor, targetColor);
            animator.setDuration(300L);
            // ArgbEvaluator blends each channel separately; plain int interpolation of packed
            // colours would pass through unrelated hues.
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
        }
    }

    /**
     * Opens a resolved redirect URL. A link inside an "escmigrate=" parameter is first tried as an
     * in-app deep link. Otherwise open-protocol URLs are routed to MainActivity with the decoded
     * URL, and any other URL opens its original, undecoded form in a generic VIEW intent. Empty or
     * null input does nothing.
     */
    @Override
    public final void onResolved(String originUrl)
    {
        if (TextUtils.isEmpty(originUrl))
        {
            return;
        }

        try
        {
            String decodeUrlStr = URLDecoder.decode(originUrl, "UTF-8");
            new StringBuilder("onCheckRedirectComplete - url: ").append(originUrl).append(", decodeStr: ").append(decodeUrlStr);
            boolean containsMigratedUrl = decodeUrlStr.contains("escmigrate=");
            if (containsMigratedUrl)
            {
                String migrateLink = null;
                // Takes the text after the first "escmigrate=". For example, "p?escmigrate=L"
                // splits into "p?" and "L". A URL ending with the marker splits into one segment,
                // because trailing empty strings are dropped, so migrateLink stays null.
                String[] urlSegment = decodeUrlStr.split("escmigrate=");
                boolean isSplitCorrect = urlSegment.length > 1;
                if (isSplitCorrect)
                {
                    migrateLink = urlSegment[1];
                }

                if (migrateLink != null)
                {
                    DeepLinkBean deepLinkBean = DeepLinkUtil.parseLink(migrateLink);
                    // A deep link that parses to no page falls through to the plain intent
                    // handling below.
                    if (deepLinkBean.page != UI_PAGE.NONE)
                    {
                        DeepLinkUtil.dispatchPageWithSource(activity, deepLinkBean, PVSource.deeplink);
                        return;
                    }
                }
            }

            Intent intent;
            if (SysApplication.isOpenProtocolUrl(decodeUrlStr))
            {
                intent = new Intent(activity, MainActivity.class);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(decodeUrlStr));
            }
            else
            {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(originUrl));
            }

            activity.startActivity(intent);
            return;
        }
        catch (UnsupportedEncodingException ex)
        {
            Log.e("NotzzListAdapter", "UnsupportedEncodingException - ex: " + ex);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Dispatches on holder class, and each branch returns when done. Post rows bind content
        // and listeners, AdViewHolder rows bind a NativeAd from the ads library, and torrobex rows
        // build a fresh MediaView.
        if ((holder instanceof NotzzListViewHolder))
        {

            final NotzzListViewHolder v = (NotzzListViewHolder)holder;
            int i = position;
            if (firstPosition == -1)
            {
                firstPosition = position;
                SysApplication.getInstance();
            }
            Object obj = getItem(position);
            // A post holder on a non-post row, such as an unknown item mapped to type 0, is left
            // untouched.
            if (!(obj instanceof FeedPost2))
            {
                return;
            }
            final FeedPost2 post = (FeedPost2)obj;

            new StringBuilder("bindModel - ").append(i).append(" : id: ").append(post.getPostId())
                    .append(", topFan: ").append(post.getBoostEntries());
            boolean subscriberOnly = post.getSubscriberOnly();
            v.ivArtistBadge.setVisibility(subscriberOnly ? View.VISIBLE : View.GONE);
            v.bindFans(post.getBoostEntries());
            // The current user's boost count on this post. It drives the "my stars" display.
            int fanBoosted = post.getMe().getBoosted();
            SysApplication sa = SysApplication.getInstance();
            String myIconUrl = sa.getMyIconUrl();
            v.imageLoader.displayImage(myIconUrl, v.ivMyAvatar, v.avatarOptions);
            v.ivMyBadge.setVisibility(SysApplication.getInstance().isSubscribed() ? View.VISIBLE : View.GONE);
            v.setMyStarCount(fanBoosted);
            v.bindPost(post);
            // The relative time is computed against the clock at bind time and only changes when
            // the row is bound again.
            v.tvPostTime.setText(TextFormatter.formatTimeAgoStyled(System.currentTimeMillis(), post.getCreatedAt().getMillis(), false));
            v.bindArticle(post.getContext().getMessage(), post.getContext().getMacroArguments(), subscriberOnly, post.getPinned().booleanValue());
            boolean hasDeepLink = BoostUtils.hasDeepLink(post.getDeepLink());
            if (hasDeepLink)
            {
                // The Go button is reset to its start colour on every bind, so animateGoButton
                // fades from a known colour.
                v.tvGo.setBackgroundColor(ContextCompat.getColor(v.context, R.color.color_go_start));
                v.tvGo.setVisibility(View.VISIBLE);
                boolean isFanFeed = BoostUtils.isFanFeedLink(post.getDeepLink());
                if (isFanFeed)
                {
                    v.ivFanFeedBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    v.ivFanFeedBadge.setVisibility(View.GONE);
                }
            }
            else
            {
                v.ivFanFeedBadge.setVisibility(View.GONE);
                v.tvGo.setVisibility(View.GONE);
            }

            List<FeedComment> topComments = post.getTopComments();
            int engageCount = post.getEngagementCount();
            v.tvCommentCount.setText(String.valueOf(engageCount));
            int commentSize = 0;
            // A first top comment with id 0 is removed from the list returned by getTopComments
            // before counting.
            if (topComments != null && topComments.size() > 0)
            {
                FeedComment feedComment = topComments.get(0);
                long headId = feedComment.getCommentId().longValue();
                boolean isDefaultId = headId == 0L;
                if (isDefaultId)
                {
                    topComments.remove(0);
                }
            }
            if (topComments != null)
            {
                commentSize = topComments.size();
            }
            // The three comment slots are filled from the end of the list: slot 1 gets the last
            // comment, slot 2 the one before, and slot 3 the one before that. With five comments
            // c0..c4 they show c4, c3 and c2; with one comment, slot 1 shows c0 and slots 2 and 3
            // get null.
            FeedComment commentOne = null;
            if (commentSize > 0)
            {
                commentOne = topComments.get(commentSize - 1);
            }
            v.bindFanComment(v.tvComment1, v.ivSticker1, commentOne);
            commentOne = null;
            if (commentSize > 1)
            {
                commentOne = topComments.get(commentSize - 2);
            }
            v.bindFanComment(v.tvComment2, v.ivSticker2, commentOne);
            commentOne = null;
            if (commentSize > 2)
            {
                commentOne = topComments.get(commentSize - 3);
            }
            v.bindFanComment(v.tvComment3, v.ivSticker3, commentOne);

            v.tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
            String shareUrl = post.getSharedUrl();
            boolean isEmptyUrl = TextUtils.isEmpty(shareUrl);
            if (isEmptyUrl)
            {
                v.ivShare.setVisibility(View.GONE);
            }
            else
            {
                v.ivShare.setVisibility(View.VISIBLE);
            }
            // The translation view is hidden first so that a recycled holder does not keep an
            // earlier post's translation. bindTranslation may show it again.
            v.translateTextView.setVisibility(View.GONE);
            TranslationUtil translationUtil = SysApplication.getInstance().getTranslationUtil();
            String lang = post.getContext().getLocale();
            // If no translation is needed, the view-all-comments link is bound instead, but only
            // when top comments remain after the removal above.
            boolean shouldTranslate = translationUtil.shouldTranslate(-1L, true, lang, TranslationType.FEED_POST);
            if (shouldTranslate)
            {
                v.bindTranslation(post);
            }
            else if (post.getTopComments() != null && post.getTopComments().size() > 0)
            {
                v.bindViewAllComments(post);
            }
            boolean notificationOn = SysApplication.getInstance().isNotificationOn();
            if (notificationOn)
            {
                v.tvTapHere.setVisibility(View.VISIBLE);
                // bounceView starts an endless up-and-down loop on the "tap here" label.
                bounceView(v.tvTapHere);
            }
            else
            {
                v.tvTapHere.setVisibility(View.GONE);
            }

            PostTypeEnum postType = post.getPostType();
            // LIVE posts take the video branch along with VIDEO posts; every other type is shown
            // as an image.
            boolean isVideoPost = PostTypeEnum.VIDEO == postType;
            if (!isVideoPost)
            {
                postType = post.getPostType();
                isVideoPost = PostTypeEnum.LIVE == postType;
            }
            AspectRatioFrameLayout videoLayout = v.videoLayout;
            // The video frame is hidden by default on every bind; only the video branch may show
            // it again.
            videoLayout.setVisibility(View.GONE);
            v.itemView.setTag(v);
            if (!isVideoPost)
            {
                v.blurVideoView.setVisibility(View.GONE);
                v.videoThumbnail.setVisibility(View.GONE);
                v.videoProgressBar.setVisibility(View.GONE);
                // Video listeners are cleared on image rows because holders are reused across post
                // types.
                v.videoLayout.setOnClickListener(null);
                v.videoLayout.setOnLongClickListener(null);
                String photoUrl = post.getMultimedia() != null ? post.getMultimedia().getMediaPhotoUrl() : null;
                // Only photo URLs starting with "http" are shown; anything else, including null,
                // hides the main image.
                if (photoUrl != null && photoUrl.startsWith("http"))
                {
                    View mainImageLayout = v.mainImageLayout;
                    ViewGroup.LayoutParams layoutParams = mainImageLayout.getLayoutParams();
                    layoutParams.width = SysApplication.getInstance().screenWidth;
                    // Provisional height from the post's aspect ratio, used until the real image
                    // size is known. For example, width 1080 and ratio 0.75 give 810 px.
                    layoutParams.height = (int)(SysApplication.getInstance().screenWidth * BoostUtils.getAspectRatio(post));
                    mainImageLayout.setLayoutParams(layoutParams);

                    final View mainImageLayout1 = v.mainImageLayout;
                    mainImageLayout1.setVisibility(View.VISIBLE);
                    v.imageProgressBar.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(photoUrl))
                    {
                        // Locked content for a user without a subscription is blurred by the
                        // postprocessor and covered by lockLayout.
                        boolean shouldBlur = post.getSubscriberOnly() && !SysApplication.getInstance().isSubscribed();
                        BaseControllerListener controllerListener = new BaseControllerListener() {
                            @Override
                            public final void onFailure(String id, Throwable throwable)
                            {
                                super.onFailure(id, throwable);
                                new StringBuilder("throwable = ").append(throwable);
                                // On failure the progress bar stays visible; tap-to-retry is
                                // enabled on the controller below.
                                v.imageProgressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
                            {
                                ImageInfo info = (ImageInfo)imageInfo;
                                super.onFinalImageSet(id, info, animatable);
                                if (info != null)
                                {
                                    int width = info.getWidth();
                                    int height = info.getHeight();
                                    if (width > 0 && height > 0)
                                    {
                                        View mainImageLayout = v.mainImageLayout;
                                        ViewGroup.LayoutParams layoutParams = mainImageLayout.getLayoutParams();
                                        layoutParams.width = SysApplication.getInstance().screenWidth;
                                        // Once the image arrives, the height is recomputed from
                                        // its real size. For example, a 1200x900 image on a 1080
                                        // px screen gives 1080 * 900 / 1200 = 810.
                                        layoutParams.height = SysApplication.getInstance().screenWidth * height / width;
                                        mainImageLayout.setLayoutParams(layoutParams);
                                    }
                                    if (position == firstPosition)
                                    {
                                        SysApplication.getInstance();
                                    }
                                    if (post.getPostType() != PostTypeEnum.VIDEO
                                        || post.getPostStatus() != PostStatusEnum.PROCESSING)
                                    {
                                        v.imageProgressBar.setVisibility(View.GONE);
                                    }
                                    // Zoom gestures are registered only after the final image is
                                    // set. On the zoom target a single tap opens the post, a
                                    // double tap stars it, a pinch is tracked, and artists also
                                    // get long press to delete.
                                    ZoomBuilder zoomBuilder = new ZoomBuilder(activity);
                                    zoomBuilder.target = mainImageLayout1;
                                    ZoomBuilder zoomBuilder1 = zoomBuilder.withDefaults();
                                    ZoomBuilder zoomBuilder2 = zoomBuilder1.tapListener(tapped -> performStarAction(post));
                                    ZoomBuilder zoomBuilder3 = zoomBuilder2
                                        .doubleTapListener(tapped -> runStarAction(v.vImageShining, v, post))
                                        .zoomListener(new ZoomListener() {
                                            @Override
                                            public final void onZoomStarted() {
                                                SysApplication.getInstance().analyticsClient.track("FeedPostPinch", new Property().withFeedPost(post));
                                            }

                                            @Override
                                            public final void onZoomEnded() {
                                            }
                                        });
                                    boolean isArtist = SysApplication.getInstance().isArtist();
                                    if (isArtist)
                                    {
                                        zoomBuilder3.longPressListener(pressed -> confirmDeletePost(post));
                                    }
                                    zoomBuilder3.register();
                                }
                            }
                        };
                        try
                        {
                            Uri mainUri = Uri.parse(photoUrl);
                            if (shouldBlur)
                            {
                                v.lockLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                v.lockLayout.setVisibility(View.GONE);
                            }
                            // setOldController hands the holder's previous controller to the
                            // builder so it can be reused on recycled rows.
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(mainUri).
                                setProgressiveRenderingEnabled(true).setPostprocessor(new BlurPostprocessor(shouldBlur, photoUrl)).
                                build();
                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                                .setOldController(v.mainImage.getController()).setControllerListener(controllerListener)
                                .setTapToRetryEnabled(true).setAutoPlayAnimations(true).build();
                            v.mainImage.setController(controller);
                        } catch ( ClassCastException classCastException) {
                            Log.e("NotzzListAdapter", "setMainImage ClassCastException e = " + classCastException);
                        }
                    }
                    bindLongClick(v.mainImageLayout, post);
                    // Plain clicks on the image layout go through the 250 ms single/double-tap
                    // rule in onImageStarTap.
                    v.mainImageLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view)
                        {
                            NotzzListAdapter.this.onImageStarTap(post, v, view);
                        }
                    });
                }
                else
                {
                    v.hideMainImage();
                }
            }
            else{
                v.hideMainImage();
                // In the video branch, locked posts for a user without a subscription show the
                // blur overlay instead of a lock layout.
                boolean shouldBlur = post.getSubscriberOnly().booleanValue() && !SysApplication.getInstance().isSubscribed();
                View blurVideoView = v.blurVideoView;
                int visibility = View.GONE;
                if (shouldBlur)
                {
                    visibility = View.VISIBLE;
                }
                blurVideoView.setVisibility(visibility);
                String photoUrl = "";
                // The thumbnail prefers the "preview" resolution and falls back to the multimedia
                // photo URL. With neither, photoUrl stays empty and no thumbnail is loaded.
                boolean hasResolution = post.getMultimedia() != null
                    && post.getMultimedia().getResolutions() != null
                    && post.getMultimedia().getResolutions().containsKey("preview");
                if (hasResolution)
                {
                    FeedMultimediaResolution previewResolution = (FeedMultimediaResolution) post.getMultimedia().getResolutions().get("preview");
                    photoUrl = previewResolution.getMediaPhotoUrl();
                }
                else if (post.getMultimedia() != null)
                {
                    photoUrl = post.getMultimedia().getMediaPhotoUrl();
                }
                // When the post carries its video size, the thumbnail is sized now. Otherwise
                // onFinalImageSet sizes it from the loaded image.
                if (post.getVideoWidth() != 0 && post.getVideoHeight() != 0)
                {
                    setVideoHeight(v.videoThumbnail, post.getVideoWidth(), post.getVideoHeight());
                }
                if (!TextUtils.isEmpty(photoUrl))
                {
                    new StringBuilder("showVideoThumbnail - url: ").append(photoUrl).append(", id: ").append(post.getPostId());
                    String url = post.getVideoUrl();
                    // URLs matching this live HLS pattern keep the video frame hidden, and only
                    // the thumbnail is shown.
                    boolean isLive = url.matches("^http.+akamai.*live.*m3u8.*");
                    if (!isLive)
                    {
                        v.videoLayout.setVisibility(View.VISIBLE);
                    }
                    v.videoThumbnail.setVisibility(View.VISIBLE);
                    v.videoProgressBar.setVisibility(View.VISIBLE);
                    BaseControllerListener controllerListener = new BaseControllerListener() {
                        @Override
                        public final void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            new StringBuilder("showVideoThumbnail - onFailure - throwable: ").append(throwable);
                        }

                        @Override
                        public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            ImageInfo info = (ImageInfo) imageInfo;
                            super.onFinalImageSet(id, info, animatable);
                            // The image size is used only if no positive height was set earlier
                            // from the post's own video size.
                            if (info != null && v.videoThumbnail.getLayoutParams().height <= 0) {
                                setVideoHeight(v.videoThumbnail, info.getWidth(), info.getHeight());
                            }
                        }

                        @Override
                        public final void onRelease(String id) {
                            super.onRelease(id);
                        }
                    };
                    try
                    {
                        Uri mainUri = Uri.parse(photoUrl);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(mainUri).
                            setProgressiveRenderingEnabled(true).build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                            .setControllerListener(controllerListener).setAutoPlayAnimations(true).build();
                        v.videoThumbnail.setController(controller);
                    }
                    catch (Exception e)
                    {
                        Log.e("NotzzListAdapter", "showVideoThumbnail Exception:" + e);
                    }
                }
                // The frame and the thumbnail share one click listener, so a tap on either follows
                // the same two-tap rule in onVideoStarTap.
                bindLongClick(videoLayout, post);
                bindLongClick(v.videoThumbnail, post);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onVideoStarTap(post, v, view);
                    }
                } ;
                v.videoLayout.setOnClickListener(clickListener);
                v.videoThumbnail.setOnClickListener(clickListener);
            }

            // Tapping the artist avatar logs a portrait tap, then passes through the login gate
            // and the subscription gate before boosting.
            v.ivArtistAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SysApplication.getInstance().analyticsClient.track("FeedPostPortraitTap",
                        new Property().withPostId(post.getPostId().longValue()).withLock(post.getSubscriberOnly().booleanValue()));
                    if (SysApplication.loggedIn)
                    {
                        runAfterLoginAction();
                        return;
                    }
                    FreqUtil.getInstance().browseTimes.put(1, 1);
                    fragment.loginCache = () -> runAfterLoginAction();
                    Navigator.requireLogin(activity, EntryType.TYPE_FEED_CONTENT, null);
                }

                // Runs at once for logged-in users, or later from fragment.loginCache after login.
                // Subscription is re-checked at that moment.
                private void runAfterLoginAction()
                {
                    boolean shouldUnlock = post.getSubscriberOnly() && !SysApplication.getInstance().isSubscribed();
                    if (shouldUnlock)
                    {
                        trackLockedPostTap(post);
                        Navigator.startActivityFor(activity, SubscribeActivity.class, null);
                        return;
                    }
                    onBoostClick(v, post);
                }
            });
            // Tapping the like area logs the user's current boost count, then runs the same login
            // and subscription gates before boosting.
            v.vLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A missing "me" record counts as zero boosts.
                    int boostedCount = post.getMe() != null ? post.getMe().getBoosted().intValue() : 0;
                    SysApplication.getInstance().analyticsClient.track("FeedPostStarTap",
                        new Property().withBoostCount(post.getPostId().longValue(), post.getSubscriberOnly().booleanValue(), boostedCount));
                    if (SysApplication.loggedIn)
                    {
                        runAfterLoginAction();
                        return;
                    }
                    FreqUtil.getInstance().browseTimes.put(1, 1);
                    fragment.loginCache = () -> runAfterLoginAction();
                    Navigator.requireLogin(activity, EntryType.TYPE_FEED_CONTENT, null);
                }

                private void runAfterLoginAction()
                {
                    boolean isLockPost = post.getSubscriberOnly() && !SysApplication.getInstance().isSubscribed();
                    if (isLockPost)
                    {
                        trackLockedPostTap(post);
                        Navigator.startActivityFor(activity, SubscribeActivity.class, null);
                        return;
                    }
                    onBoostClick(v, post);
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("sso_Comment_Star", "sso_Comment_Star");
                }
            });
            // Tapping the user's own bar logs a SELF bar tap, then runs the same gates and logs a
            // boost-up event before boosting.
            v.vMyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SysApplication.getInstance().analyticsClient.track("FeedPostBarTap",
                        new Property().withFeedPostBar(post.getPostId().longValue(), post.getSubscriberOnly().booleanValue(), FeedPostBar.SELF));
                    if (SysApplication.loggedIn)
                    {
                        runAfterLoginAction();
                        return;
                    }
                    FreqUtil.getInstance().browseTimes.put(1, 1);
                    fragment.loginCache = () -> runAfterLoginAction();
                    Navigator.requireLogin(activity, EntryType.TYPE_FEED_CONTENT, null);
                }

                private void runAfterLoginAction()
                {
                    boolean isLockPost = post.getSubscriberOnly() && !SysApplication.getInstance().isSubscribed();
                    if (isLockPost)
                    {
                        trackLockedPostTap(post);
                        Navigator.startActivityFor(activity, SubscribeActivity.class, null);
                        return;
                    }
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("sso_Boots_Up_1", "sso_Boots_Up_1");
                    onBoostClick(v, post);
                }
            });
            return;
        }

        if ((holder instanceof AdViewHolder))
        {
            AdViewHolder adViewHolder = (AdViewHolder)holder;
            // The cast assumes the row at this position is an AdBean, which getItemViewType
            // guarantees for this holder type.
            AdBean adBean = (AdBean)items.get(position);
            NativeAd nativeAd = adBean.nativeAd;
            new StringBuilder("adBean.getPid() = ").append(adBean.placementId);
            if (nativeAd != null)
            {
                AmplitudeTracker.getInstance();
                // Logs Ad_Click_pid with the native ad key string on each bind of an ad row.
                AmplitudeTracker.logEvent("Ad_Click_pid", activity.getString(R.string.facebook_native_ad_api_key));
                // The NativeAd is detached from any views it was registered with before it is
                // registered with this holder's views.
                nativeAd.unregisterView();
                new StringBuilder("ad.getId() = ").append(nativeAd.getId());
                new StringBuilder("ad.getPlacementId() = ").append(nativeAd.getPlacementId());
                // The AdChoices badge is added at child index 1 only once, so recycled holders do
                // not collect duplicates. Rules 11 and 10 are ALIGN_PARENT_RIGHT and
                // ALIGN_PARENT_TOP.
                View firstChild = adViewHolder.adImageLayout.getChildAt(1);
                boolean isAdChoice = firstChild instanceof AdChoicesView;
                if (!isAdChoice) {
                    AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
                    layoutParams.addRule(11);
                    layoutParams.addRule(10);
                    adChoicesView.setLayoutParams(layoutParams);
                    adViewHolder.adImageLayout.addView(adChoicesView, 1);
                }
                // The icon is filled in by registerViewForInteraction below.
                String adSubtitle = nativeAd.getAdBodyText();
                adViewHolder.adSubtitle.setText(adSubtitle);
                String adTitle = nativeAd.getAdHeadline();
                adViewHolder.adTitle.setText(adTitle);

                String adCallToAction = nativeAd.getAdCallToAction();
                adViewHolder.callToActionButton.setText(adCallToAction);
                // These views all forward clicks to the ad once it is registered below.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adViewHolder.adIcon);
                clickableViews.add(adViewHolder.adSubtitle);
                clickableViews.add(adViewHolder.adTitle);
                clickableViews.add(adViewHolder.sponsoredText);
                clickableViews.add(adViewHolder.callToActionButton);
                clickableViews.add(adViewHolder.nativeAdMedia);
                nativeAd.registerViewForInteraction(adViewHolder.adUnit, adViewHolder.nativeAdMedia, adViewHolder.adIcon, clickableViews);
                // Each touch on the ad records a browse. Returning false lets the touch continue
                // to the ad's own handling.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        FreqUtil.getInstance().browseTimes.put(1, 1);
                        return false;
                    }
                });
                adViewHolder.adUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        trackSplashAdClick(view);
                    }
                });

                int width = nativeAd.getAdCoverImage().getWidth();
                int height = nativeAd.getAdCoverImage().getHeight();
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int mediaWidth;
                if (screenWidth > 0)
                {
                    mediaWidth = screenWidth;
                }
                else
                {
                    mediaWidth = displayMetrics.widthPixels;
                }
                int maxHeight = displayMetrics.heightPixels / 3;
                // The media is scaled to full width and capped at a third of the screen height.
                // For example, a 1200x628 cover at width 1080 gives 565 px, under a cap of 640 on
                // a 1920 px screen; a 600x900 cover gives 1620 and is capped at 640. A cover width
                // of 0 divides to infinity, so the height becomes the cap.
                int mediaHeight = Math.min((int) ((double) mediaWidth / width * height), maxHeight);
                RelativeLayout.LayoutParams mediaLayoutParams = new RelativeLayout.LayoutParams(mediaWidth, mediaHeight);
                adViewHolder.nativeAdMedia.setLayoutParams(mediaLayoutParams);
                int globalBackgroundColor = ContextCompat.getColor(activity, R.color.color_notzz_main_page_footer_background);
                adViewHolder.nativeAdMedia.setBackgroundColor(globalBackgroundColor);
                // The media view shows this ad through registerViewForInteraction above.
                adViewHolder.adUnit.setVisibility(View.VISIBLE);

                AmplitudeTracker.getInstance();
                // The impression is logged on every bind with the row's placement id.
                AmplitudeTracker.logEvent("Ad_Impression", adBean.placementId);
                return;
            }
            // Without an ad, the row stays in the list but collapses to 1 px with no padding.
            adViewHolder.adUnit.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams3 = adViewHolder.adUnit.getLayoutParams();
            layoutParams3.height = 1;
            adViewHolder.adUnit.setLayoutParams(layoutParams3);
            adViewHolder.adUnit.setPadding(0, 0, 0, 0);
            return;
        }

        if ((holder instanceof FeedTorrobexAdViewHolder))
        {
            FeedTorrobexAdViewHolder feedTorrobexAdViewHolder = (FeedTorrobexAdViewHolder)holder;
            try {
                new StringBuilder("torrobex isTorrobexNativeAdLoaded = ").append(MainActivity.sharedFlag);
                TorrobexAdItem torrobexAdBean = (TorrobexAdItem)items.get(position);
                com.torrobex.sdk.NativeAd torrobexNativeAd = torrobexAdBean.nativeAd;
                // The row's own ad is replaced by MainActivity.nativeAd whenever sharedFlag is
                // false and that ad exists. buildItemList clears the flag each time it creates a
                // torrobex ad.
                if (!MainActivity.sharedFlag && MainActivity.nativeAd != null)
                {
                    torrobexNativeAd = MainActivity.nativeAd;
                }
                new StringBuilder("torrobex torrobexNativeAd != null = ").append(torrobexNativeAd != null);
                new StringBuilder("torrobex torrobexNativeAd.isValid() = ").append(torrobexNativeAd.isValid());
                if (torrobexNativeAd != null && torrobexNativeAd.isValid())
                {
                    // Detaches the ad from earlier views before it is registered with this
                    // holder's ad_unit.
                    torrobexNativeAd.unregisterView();
                    String title = torrobexNativeAd.getAdTitle();
                    String content = torrobexNativeAd.getAdBody();
                    // Title in bold in the main colour, a line break, then the body in the
                    // secondary colour, rendered through Html.fromHtml.
                    StringBuilder sb2 = new StringBuilder("<b><font color='");
                    sb2.append(mainColorHex);
                    sb2.append("'>");
                    sb2.append(title);
                    sb2.append("</font></b>");
                    sb2.append("<br>");
                    sb2.append("<font color='");
                    sb2.append(secondaryColorHex);
                    sb2.append("'>");
                    sb2.append(content);
                    sb2.append("</font></b>");
                    String html = sb2.toString();
                    feedTorrobexAdViewHolder.native_ad_title.setText(Html.fromHtml(html));
                    String adCallToAction = torrobexNativeAd.getAdCallToAction();
                    feedTorrobexAdViewHolder.native_ad_call_to_action.setText(adCallToAction);
                    // Display switches read from AdConfigUtil are passed to the MediaView
                    // constructor below.
                    Map<String, Object> map = new HashMap<>();
                    map.put("AUTO_CONTROL_VOLUME", AdConfigUtil.autoControlVolume);
                    map.put("HIDE_WIFITAG", AdConfigUtil.hideWifiTag);
                    map.put("HIDE_SPEAKER", AdConfigUtil.hideSpeaker);
                    map.put("HIDE_COUNTDOWN", AdConfigUtil.hideCountdown);
                    map.put("VIDEO_AUTO_REPEAT", AdConfigUtil.videoAutoRepeat);
                    map.put("HIDE_AD_ICON", AdConfigUtil.hideAdIcon);
                    map.put("SILENT_START", AdConfigUtil.silentStart);
                    new StringBuilder("AdConfigUtil.mIsAutoControlVolume = ").append(AdConfigUtil.autoControlVolume);
                    new StringBuilder("AdConfigUtil.mIsHideWifiTag = ").append(AdConfigUtil.hideWifiTag);
                    new StringBuilder("AdConfigUtil.mIsHideSpeaker = ").append(AdConfigUtil.hideSpeaker);
                    new StringBuilder("AdConfigUtil.mIsHideCountdown = ").append(AdConfigUtil.hideCountdown);
                    new StringBuilder("AdConfigUtil.mIsVideoAutoRepeat = ").append(AdConfigUtil.videoAutoRepeat);
                    new StringBuilder("AdConfigUtil.mIsHideAdIcon = ").append(AdConfigUtil.hideAdIcon);
                    new StringBuilder("AdConfigUtil.mIsSilentStart = ").append(AdConfigUtil.silentStart);
                    // Earlier MediaViews from previous binds are destroyed and removed. Walking
                    // from the last child down keeps the remaining indexes valid after
                    // removeViewAt.
                    for (int c = feedTorrobexAdViewHolder.torrobexMainLayout.getChildCount() - 1; c >= 0; c--)
                    {
                        if (feedTorrobexAdViewHolder.torrobexMainLayout.getChildAt(c) instanceof MediaView)
                        {
                            ((MediaView) feedTorrobexAdViewHolder.torrobexMainLayout.getChildAt(c)).destroy();
                            feedTorrobexAdViewHolder.torrobexMainLayout.removeViewAt(c);
                        }
                    }
                    // A new MediaView is created on every bind and replaces the adapter-wide
                    // mediaView reference, so muteVideoAd acts on this one.
                    mediaView = new MediaView(MainActivity.getInstance(), map);
                    // MATCH_PARENT by WRAP_CONTENT, with the width then fixed to the screen width
                    // in pixels.
                    RelativeLayout.LayoutParams layoutParams55 = new RelativeLayout.LayoutParams(-1, -2);
                    layoutParams55.width = SysApplication.getInstance().screenWidth;
                    mediaView.setLayoutParams(layoutParams55);
                    mediaView.setNativeAd(torrobexNativeAd);
                    feedTorrobexAdViewHolder.torrobexMainLayout.addView(mediaView);
                    torrobexNativeAd.registerViewForInteraction(feedTorrobexAdViewHolder.ad_unit);
                    Image adIcon = torrobexNativeAd.getAdIcon();
                    com.torrobex.sdk.NativeAd.downloadAndDisplayImage(adIcon, feedTorrobexAdViewHolder.native_ad_icon);
                    // INVISIBLE rather than GONE keeps the icon's space so the layout does not
                    // shift.
                    if (adIcon == null)
                    {
                        feedTorrobexAdViewHolder.native_ad_icon.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        feedTorrobexAdViewHolder.native_ad_icon.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(adCallToAction))
                    {
                        feedTorrobexAdViewHolder.native_ad_call_to_action.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        feedTorrobexAdViewHolder.native_ad_call_to_action.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))
                    {
                        feedTorrobexAdViewHolder.native_ad_title.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        feedTorrobexAdViewHolder.native_ad_title.setVisibility(View.VISIBLE);
                    }
                    feedTorrobexAdViewHolder.torrobexSecondaryLayout.setVisibility(View.VISIBLE);
                    // The text and icon strip is removed only when the icon, call to action, title
                    // and body are all missing.
                    if (adIcon == null && TextUtils.isEmpty(adCallToAction) && TextUtils.isEmpty(title)
                        && TextUtils.isEmpty(content))
                    {
                        feedTorrobexAdViewHolder.torrobexSecondaryLayout.setVisibility(View.GONE);
                    }
                    feedTorrobexAdViewHolder.ad_unit.setVisibility(View.VISIBLE);
                    return;
                }
                // Ads that are not valid collapse the row to 1 px with no padding.
                feedTorrobexAdViewHolder.ad_unit.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = feedTorrobexAdViewHolder.ad_unit.getLayoutParams();
                params.height = 1;
                feedTorrobexAdViewHolder.ad_unit.setLayoutParams(params);
                feedTorrobexAdViewHolder.ad_unit.setPadding(0, 0, 0, 0);
                return;
            } catch (Exception e){
                Log.e("NotzzListAdapter", "onBindTorrobexAdHolder Exception e = " + e);
                return;
            }
        }
    }

    /*package*/ final void onBoostClick(final NotzzListViewHolder holder, final FeedPost2 post)
    {
        // Caches the post first, then chooses the flow. A user who has already boosted this post
        // gets the popup with more options; a first boost, or a post with no "me" record, goes
        // straight to a single-star request.
        SysApplication.getInstance().feedPostsViewModel.cachePost(post);
        if (post.getMe() != null && post.getMe().getBoosted().intValue() != 0)
        {
            showBoostPopup(holder, post);
            return;
        }
        callBoostApi(holder, post);
    }

    /**
     * Sends a one-star boost for the post, using a cached BoostEntry whose count is reset to 0
     * first. The local listener logs success events and refreshes the row on completion, and it
     * toggles the notify-enable broadcast around the request.
     */
    private void callBoostApi(final NotzzListViewHolder outerHolder, final FeedPost2 post)
    {
        class engageListener implements BoostListener
        {
            @Override
            public final void onBoostCompleted(int count)
            {
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("sso_Status", "Success");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("sso_Total_of_heart", "0");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
                refreshBoostViews(outerHolder, post, SysApplication.getInstance().isFirstLike());
            }

            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> ext) {
                switch (status) {
                    case onCallApiStart:
                        SysApplication.getInstance().sendNotifyEnableBroadcast(true);
                        return;
                    case onFail:
                        // A no-credit failure reopens the boost popup only when a popup was
                        // created earlier. There is no break, so onFail falls through into
                        // onCancel and also sends the false broadcast.
                        if (ext != null && ext.containsKey("isNoCredit") && popupWindow != null) {
                            showBoostPopup(outerHolder, post);
                        }
                    case onCancel:
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                        break;
                    default:
                        break;
                }
            }
        }
        FeedBoostManager bm = FeedBoostManager.getInstance();
        BoostEntry entry = getOrCreateRecord(post.getPostId().longValue(), 0);
        BoostListener listener = new engageListener();
        bm.sendBoostRequest(entry, 1, listener);
    }

    /**
     * Updates the row's star count, fan list and the user's own count from the post. On the user's
     * first like it marks the first like done and shows a hint whose tap opens the popup;
     * otherwise the popup opens right away. The false broadcast is sent in every case, even when
     * holder or post is null.
     */
    private void refreshBoostViews(final NotzzListViewHolder holder, final FeedPost2 post, boolean showHint)
    {
        if (holder != null && post != null)
        {
            holder.tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
            holder.bindFans(post.getBoostEntries());
            holder.setMyStarCount(post.getMe() != null ? post.getMe().getBoosted().intValue() : 0);
            if (showHint)
            {
                SysApplication.getInstance().markFirstLikeDone();
                if (activity != null && !activity.isFinishing())
                {
                    BoostUtils.showBoostHint(activity, view -> onBoostTap(holder, post, view));
                }
            }
            else
            {
                showBoostPopup(holder, post);
            }
        }
        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
    }

    private void onBoostTap(NotzzListViewHolder holder, FeedPost2 post, View view)
    {
        showBoostPopup(holder, post);
    }

    /**
     * Shows or hides the "tap here" label on every post row. Rows with a holder on screen are
     * changed directly; rows without one get notifyItemChanged so the next bind applies the
     * setting. This needs recyclerView to be attached.
     */
    public final void refreshTapHere()
    {
        boolean shouldShow = SysApplication.getInstance().isNotificationOn();
        int count = items.size();
        for (int y = 0; y < count; y++)
        {
            Object item = items.get(y);
            if (item instanceof FeedPost2)
            {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(y);
                if ((holder instanceof NotzzListViewHolder))
                {
                    NotzzListViewHolder viewHolder = (NotzzListViewHolder) holder;
                    if (shouldShow)
                    {
                        viewHolder.tvTapHere.setVisibility(View.VISIBLE);
                        bounceView(viewHolder.tvTapHere);
                    }
                    else{
                        viewHolder.tvTapHere.setVisibility(View.GONE);
                    }
                }
                else{
                    notifyItemChanged(y);
                }
            }
        }
    }

    /*package*/ final void bounceView(final View v)
    {
        // Moves the view up 25 px over 300 ms, then back down over 300 ms, then calls itself
        // again. The loop goes on as long as each animation finishes.
        v.animate().translationYBy(-25.0F).setDuration(300L).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public final void onAnimationEnd(Animator animation)
            {
                v.animate().translationYBy(25.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        bounceView(v);
                    }
                });
            }
        });
    }

    /*package*/ final void showBoostPopup(final NotzzListViewHolder outerHolder, final FeedPost2 post)
    {
        // Shows the boost popup for a post and binds its three boost options. A finishing or
        // absent activity shows nothing. A popup already on screen is reused; otherwise a new one
        // is created.
        final FragmentActivity context = activity;
        boolean isContextEmpty = context == null || context.isFinishing();
        if (isContextEmpty)
        {
            return;
        }
        PopupWindow existingWindow = popupWindow;
        boolean shouldCreate = existingWindow == null || !popupWindow.isShowing();
        if (shouldCreate)
        {
            PopupWindow newWindow = BoostUtils.createBoostPopup(activity);
            popupWindow = newWindow;
        }
        int currentBoosted = 0;
        if (post.getMe() != null)
        {
            currentBoosted = post.getMe().getBoosted();
        }
        long feedId = post.getPostId();
        // Stars needed to reach first place, from the post's top boost entry, the current user and
        // the user's current boosts. A value of 0 or below disables the star option by passing a
        // null listener below.
        int starLimit = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry((CommentList) post), SysApplication.userId, currentBoosted);
        int manaLimit = BoostUtils.getMaxBoost();

        BoostListener starListener = new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> params)
            {
                // Shared pattern of the popup listeners. onCallApiStart and onClick break to send
                // a true broadcast. onFail with isNoCredit reopens the popup and falls through,
                // together with the cancel and dialog cases, to a false broadcast and then to the
                // default return. The no-credit "yes" and IAP-success cases log and return without
                // any broadcast.
                switch (status) {
                    case onCallApiStart:
                        break;
                    case onFail:
                        if (params != null && params.containsKey("isNoCredit")) {
                            showBoostPopup(outerHolder, post);
                        }
                    case onCancel:
                    case onShowConfirmDialog:
                    case onShowNoCreditDialog:
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                    default:
                        return;
                    case onClickNoCreditDialogYesButton:
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.logEvent("ssno_Status", "Fail");
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.flush();
                        return;
                    case onIAPSuccess:
                        BoostUtils.trackIapSuccess("Superstar");
                        return;
                    case onClick:
                        SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemTap", params);
                        break;
                }
                SysApplication.getInstance().sendNotifyEnableBroadcast(true);
            }

            @Override
            public final void onBoostCompleted(int count)
            {
                // After a star boost the row is refreshed without the first-like hint. The heart
                // total is logged as ten per boost; for example, count 3 logs "30".
                refreshBoostViews(outerHolder, post, false);
                ToastUtil.makeToast(SysApplication.getInstance(), R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssno_Status", "Success");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssno_Total_of_heart", String.valueOf(count * 10));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        };

        // Listener for the maximum-boost option. It is passed only when getMaxBoost is above 0 and
        // logs under "ssal" event names.
        BoostListener manaListener = new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> params)
            {
                switch (status) {
                    case onCallApiStart:
                        break;
                    case onFail:
                        if (params != null && params.containsKey("isNoCredit")) {
                            showBoostPopup(outerHolder, post);
                        }
                    case onCancel:
                    case onShowConfirmDialog:
                    case onShowNoCreditDialog:
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                    default:
                        return;
                    case onClickNoCreditDialogYesButton:
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.logEvent("ssal_Status", "Fail");
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.flush();
                        return;
                    case onIAPSuccess:
                        BoostUtils.trackIapSuccess("Superstar");
                        return;
                    case onClick:
                        SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemTap", params);
                        break;
                }
                SysApplication.getInstance().sendNotifyEnableBroadcast(true);
            }

            @Override
            public final void onBoostCompleted(int count)
            {
                refreshBoostViews(outerHolder, post, false);
                ToastUtil.makeToast(SysApplication.getInstance(), R.string.boost_completed, Toast.LENGTH_SHORT).show();
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssal_Status", "Success");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssal_Total_of_heart", String.valueOf(count * 10));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        };

        // Listener for the popup's main buttons. Unlike the other two, it also tracks release of a
        // long press.
        BoostListener popupListener = new BoostListener() {
            @Override
            public final void onStatusChanged(BoostStatus status, HashMap<String, Object> params)
            {
                switch (status) {
                    case onCallApiStart:
                        break;
                    case onFail:
                        if (params != null && params.containsKey("isNoCredit")) {
                            showBoostPopup(outerHolder, post);
                        }
                    case onCancel:
                    case onShowConfirmDialog:
                    case onShowNoCreditDialog:
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                    default:
                        return;
                    case onClickNoCreditDialogYesButton:
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.logEvent("sso_Status", "Fail");
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.flush();
                        return;
                    case onIAPSuccess:
                        BoostUtils.trackIapSuccess("Superstar");
                        return;
                    case onClick:
                        SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemTap", params);
                        break;
                    case onReleaseLongPress:
                        SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemPress", params);
                        return;
                }
                SysApplication.getInstance().sendNotifyEnableBroadcast(true);
            }

            @Override
            public final void onBoostCompleted(int count)
            {
                refreshBoostViews(outerHolder, post, false);
                // A single boost shows its own toast and logs success events. Larger counts show a
                // formatted toast with the count and currency name and log no events.
                if (count == 1)
                {
                    ToastUtil.makeToast(SysApplication.getInstance(), R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("sso_Status", "Success");
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("sso_Total_of_heart", String.valueOf(count * 10));
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.flush();
                    return;
                }
                ToastUtil.makeToast(SysApplication.getInstance(),
                    String.format(SysApplication.getInstance().getString(R.string.boost_completed_add_N), Integer.valueOf(count),
                        SysApplication.getInstance().getString(R.string.CurrencySuperstar)), 0).show();
            }
        };

        // getOrCreateRecord sets the cached entry's count to the user's current boosts before the
        // buttons are bound to it.
        FeedBoostManager.getInstance().bindPopupBoostButtons(activity, getOrCreateRecord(feedId, currentBoosted), popupWindow,
            starLimit, starLimit <= 0 ? null : starListener, manaLimit, manaLimit > 0 ? manaListener : null, popupListener);

        View contentView = popupWindow.getContentView();
        // The popup is anchored to the bottom of the window.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

}
