/*
 * Renders an ad as a RelativeLayout sized from the ad size and the media's aspect ratio, plays and
 * stops it, and reports playback, touches and clicks to a host TemplateListener. initLayout builds
 * the view tree once (subclasses add children through setupLayout), show attaches it to the
 * container, and play starts a 100 ms main-thread tick that turns the video position into
 * milestones and feeds the tick listeners. Milestones pass through a replaceable
 * VideoProgressListener whose default forwards them to the same listener. Every callback goes
 * through notifyListener, which runs it on the main thread and logs failures. Once destroy has
 * run, play and stop return false and the tick, orientation sensor and player session are
 * released.
 */
package com.elderix.sdk.ui.view.template;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.Dispatcher;
import com.elderix.sdk.cache.MediaEventListener;
import com.elderix.sdk.cache.MediaProgressListener;
import com.elderix.sdk.cache.MediaStateListener;
import com.elderix.sdk.cache.player.VideoPlayer;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.creative.CreativeStyle;
import com.elderix.sdk.ui.listener.VideoProgressListener;
import com.elderix.sdk.ui.player.PlayerState;
import com.elderix.sdk.ui.view.ImageOverlayView;
import com.elderix.sdk.ui.view.carousel.CarouselView;
import com.elderix.sdk.ui.view.countdown.AdCounterText;
import com.elderix.sdk.ui.view.countdown.ElapsedTimer;
import com.elderix.sdk.ui.view.countdown.TemplateTimeoutCallback;
import com.elderix.sdk.ui.view.countdown.SkipCountdown;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every ad template. It holds the ad, its assets and the host's TemplateListener, builds
 * its view tree into a RelativeLayout, plays and stops, tracks the video's progress, handles
 * touches and clicks, and reports everything to the listener under the listener's callback names:
 * onSkip start, onFirstQuartile, onThirdQuartile midpoint, onClose third quartile, onReplay
 * complete, onMute skip, onExit rewind, onShow pause, onHide resume, onUnmute video start,
 * onFullscreen video end, onSizeChanged progress, onMessage click, onTrackEvent mute, onClickTrack
 * unmute, onImpression replay, onVideoError impression, onStart dismiss (the interstitial screen's
 * listener hears clicks as onClickTrack and impressions as onMessage).
 */
public class AdView {
   /** Application context for the resources of every template; set once the SDK config is in. */
   static Context applicationContext = null;

   /**
    * May be null: the assets then start empty, the session id uses 0 as the ad id, trackingId
    * gives an empty id, and play sends no impression.
    */
   public Ad2 ad;
   protected AdFormat format;
   /**
    * Target of every Notice; while null, notifyListener drops all callbacks.
    */
   protected TemplateListener listener;
   /**
    * Only these hear orientation changes; while the list is empty enableOrientation returns at
    * once, so no sensor listener is ever created.
    */
   protected final List<TemplateListener.Adapter> extraListeners = new ArrayList<TemplateListener.Adapter>();
   protected Context context;
   /**
    * Bound to the main looper: it runs progressTask and carries notices raised on other threads.
    */
   protected Handler handler;
   protected AssetMap assets;
   protected ScreenLayout displayManager;
   /**
    * Shared by all views; this view's calls pass sessionId so they act only on its own session.
    */
   protected VideoPlayer player;
   protected PlayerState controls;
   protected Dispatcher dispatcher = null;
   /**
    * Receives the milestones from trackProgress, pause, resume and skip; starts as
    * ListenerProgress, and setProgressListener restores that default when given null.
    */
   protected VideoProgressListener progressListener;
   /** Id of this view's session in the shared video player. */
   protected String sessionId;

   protected CEAdSize adSize;
   /**
    * Pixel size worked out by initSize; the getters and getAdLayoutParams return these.
    */
   protected int adWidth = 0;
   protected int adHeight = 0;
   /**
    * Screen width captured at construction; used for an auto width and as the content width
    * whenever either dimension is auto.
    */
   protected int baseWidth = 0;
   protected int baseHeight = 0;
   /**
    * Width at which baseHeight is measured: baseWidth for an auto size, adWidth for a fixed one.
    */
   protected int contentWidth = 0;
   /**
    * Set by every initSize and cleared by relayout.
    */
   protected boolean layoutDirty = true;

   /**
    * Null until initLayout builds it; resize, setBackgroundColor, setAdCount and
    * setNonSkippableTime check for null and only store their values before that.
    */
   protected RelativeLayout rootLayout = null;
   /**
    * Host container from setContainer: show adds the root to it, and initSize uses its measured
    * size for a full width or height once it has one above zero.
    */
   protected ViewGroup parentLayout = null;
   protected Activity activity = null;

   /**
    * Built once in the constructor and set on every registered click view.
    */
   protected View.OnTouchListener touchListener;
   /**
    * Set by setTouchListener; it sees each event first, and when it returns true this view's own
    * tap and drag handling is skipped for that event.
    */
   protected View.OnTouchListener hostTouchListener = null;
   protected boolean touchEnabled = true;
   protected boolean interactive = false;
   /**
    * Position of the last ACTION_DOWN, shared by the touch listener and isClickEvent.
    */
   protected float touchDownX = 0f;
   protected float touchDownY = 0f;
   protected boolean dragging = false;
   /**
    * Movement in pixels beyond which a touch is a drag, from the device's ViewConfiguration.
    */
   protected int touchSlop;

   /**
    * Each is told the position on every tick; the time limit timer and the skip countdown are
    * added here, so they only advance while the view plays.
    */
   protected List<TickListener> tickListeners = new ArrayList<TickListener>();
   protected List<PositionProvider> positionProviders = new ArrayList<PositionProvider>();

   /**
    * Starting value can come from SILENT_START; loadVideo turns it into volume 0 or 1.
    */
   protected boolean muted = false;
   protected boolean destroyed = false;
   protected boolean playing = false;
   /**
    * Becomes true on the first play and stays true, so onReady and the impression are sent once
    * per view.
    */
   protected boolean played = false;
   public boolean playRequested = false;

   protected ImageView adLabel = null;
   protected View sponsorIcon = null;
   protected View wifiTagView = null;
   protected View overlayView = null;
   protected AdCounterText infoCountdown = null;
   protected SkipCountdown infoOverlay = null;
   protected SkipCountdown skipCountdown = null;
   protected Object overlaySource = null;
   protected CreativeStyle creativeStyle = null;

   protected boolean labelHidden = false;
   protected boolean sponsorHidden = false;
   protected boolean countdownHidden = false;
   protected boolean wifiTagHidden = false;
   protected boolean prefetchDisabled = false;
   protected boolean compact = false;
   protected boolean autoControlVolume = false;
   protected boolean autoPlay = false;
   protected boolean loop = false;
   protected boolean fullscreen = false;
   protected boolean skippable = true;
   protected boolean showTimer = true;
   protected boolean visibleOnLoad = false;
   protected long overrideDuration = 0L;
   protected String overrideUrl = null;
   protected String iconUrl = null;
   protected String description = null;
   protected int place = 0;
   protected int fillMode = 0;
   protected int mode = 0;
   protected int displayMode = 0;
   protected int imageWidth = 0;
   protected int imageHeight = 0;
   protected int backgroundColor = Color.BLACK;
   protected int textColor = Color.WHITE;
   protected int fontSize = 0;
   protected RequestInfo requestInfo = null;
   protected InternalRequestInfo internalRequest = null;
   protected Map<String, Object> extras = null;
   protected View.OnClickListener dismissClickListener = null;
   protected final List<View> clickViews = new ArrayList<View>();

   /**
    * Ids from View.generateViewId, fresh for each instance; the overlay params align to baseViewId
    * and the root takes rootViewId.
    */
   protected int baseViewId = View.generateViewId();
   protected int containerId = View.generateViewId();
   protected int rootViewId = View.generateViewId();
   protected int anchorViewId = View.generateViewId();
   protected int leftShadowId = View.generateViewId();
   protected int topShadowId = View.generateViewId();
   protected int rightShadowId = View.generateViewId();
   protected int bottomShadowId = View.generateViewId();

   /**
    * Created at most once, in initLayout, when the ad has a time limit.
    */
   private ElapsedTimer timeLimitTimer = null;
   /**
    * Last milestone reported: -1 before start, 0 start, 1 to 3 the quartiles, 4 complete; isEnded
    * reads 4, and rewind sets it back to -1.
    */
   private int quartile = -1;
   private OrientationEventListener orientationListener = null;
   /**
    * Only tested against NONE by isRotated; setOrientation stores any string.
    */
   private String orientation = "NONE";

   /**
    * Runs on the main handler every 100 ms while playing; each run sends the position to
    * trackProgress and then to a copy of the tick listeners, so a listener that changes the list
    * during onProgress can't break the loop.
    */
   private final Runnable progressTask = new Runnable() {
      @Override
      public void run() {
         // Ends the chain: stop and destroy also remove a pending run, and this check catches a
         // run already under way.
         if (destroyed || !playing) {
            return;
         }
         try {
            int position = getCurrentPosition();
            trackProgress(position);
            for (TickListener tick : new ArrayList<TickListener>(tickListeners)) {
               if (tick != null) {
                  tick.onProgress(position);
               }
            }
         } catch (Throwable t) {
            // A failing tick is only logged; the next run is still scheduled below.
            Logger.logError(t);
         }
         // Each run schedules the next; play removes any pending run before posting, so only one
         // chain is ever active.
         handler.postDelayed(this, 100L);
      }
   };

   /**
    * Order matters: the assets are set before createSessionId and initSize, which read them, and
    * displayManager before baseWidth. createSessionId, createTouchListener and createHelper may be
    * overridden, and Java runs such overrides before a subclass's own field initializers, so they
    * must not rely on subclass fields.
    */
   public AdView(Context context, AdFormat format, Ad2 ad, TemplateListener listener) {
      this.context = context;
      // The first view's application context is kept for all templates; attachApplication can
      // replace it later.
      if (applicationContext == null) {
         applicationContext = context.getApplicationContext();
      }
      this.format = format;
      this.ad = ad;
      this.listener = listener;
      this.handler = new Handler(Looper.getMainLooper());
      this.assets = ad != null ? ad.getAssets() : new AssetMap();
      this.displayManager = ScreenLayout.getInstance(context);
      this.player = VideoPlayer.getInstance();
      this.controls = new PlayerState();
      this.sessionId = this.createSessionId(ad, this.assets);
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.touchListener = this.createTouchListener();
      this.progressListener = new ListenerProgress();
      this.baseWidth = this.displayManager.getScreenWidth();
      // Default size of MATCH_PARENT width and WRAP_CONTENT height, until the host sets one.
      this.adSize = new CEAdSize(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.initSize(this.adSize);
      this.createHelper(context);
   }

   /**
    * The SDK config is loaded: templates may read their images from the application's assets.
    */
   public static void attachApplication(Application application) {
      // Overwrites any context taken from a view, so attachAd works even before the first view is
      // built.
      applicationContext = application.getApplicationContext();
   }

   /**
    * An ad served by a mediation adapter has no template view: it counts as attached once the
    * adapter shows it (the adapter reports its events to the listener itself).
    */
   public static void attachAd(Ad2 ad, TemplateListener listener, Object view, Object options, String placement) {
      // Does nothing without an ad or before any view or attachApplication has set the context;
      // the remaining parameters are not read.
      if (ad == null || applicationContext == null) {
         return;
      }
      AdApi.getInstance(applicationContext).onAdViewAttachedChanged(true, ad);
   }

   /**
    * A session id unique to this view: ad id plus a random part.
    */
   protected String createSessionId(Ad2 ad, AssetMap assets) {
      // An ad with id 42 gives 42_ followed by StringUtil.randomString(6); a null ad gives 0_
      // followed by the same kind of suffix.
      return (ad != null ? ad.getAdId() : 0) + "_" + StringUtil.randomString(6);
   }

   /**
    * Hook for views that talk to a player of their own (VPAID); the base has none.
    */
   public void createHelper(Context context) {
   }

   /***************************************
    * size
    ***************************************/
   public void setupSize(CEAdSize size) {
      this.initSize(size);
   }

   public void buildWithWidth(int layoutWidth) {
      // Integer.MIN_VALUE stands for no width given, and the screen width captured at construction
      // is used instead.
      int width = layoutWidth == Integer.MIN_VALUE ? this.baseWidth : layoutWidth;
      this.initSize(new CEAdSize(this.context, width, ViewGroup.LayoutParams.WRAP_CONTENT));
   }

   /**
    * Works out the view's pixel size from the ad size: a fixed size is taken as is, a full or auto
    * width is the screen (or base) width, and an auto height follows the media's aspect ratio.
    */
   protected void initSize(CEAdSize size) {
      // A null size keeps the current adSize, so refresh and relayout-driven calls recompute from
      // the same size.
      if (size != null) {
         this.adSize = size;
      }
      CEAdSize current = this.adSize;
      int screenWidth = this.displayManager.getScreenWidth();
      if (current.isFullWidth()) {
         // Before the container is measured its width is 0, so the screen width is used; a later
         // resize picks up the real width.
         this.adWidth = this.parentLayout != null && this.parentLayout.getWidth() > 0 ? this.parentLayout.getWidth() : screenWidth;
      } else if (current.isAutoWidth()) {
         this.adWidth = this.baseWidth > 0 ? this.baseWidth : screenWidth;
      } else {
         this.adWidth = current.getWidth();
      }
      // For a fixed 320 by 250 size both content width and adWidth are 320; for an auto size the
      // content width is baseWidth, whatever adWidth came to.
      this.contentWidth = current.isAutoWidth() || current.isAutoHeight() ? this.baseWidth : this.adWidth;
      this.baseHeight = this.scaledHeight(this.contentWidth);
      if (current.isFullHeight()) {
         // Full height falls back to LayoutKey.SCREEN_H from displayManager until the container
         // has a measured height.
         this.adHeight = this.parentLayout != null && this.parentLayout.getHeight() > 0
               ? this.parentLayout.getHeight() : this.displayManager.get(LayoutKey.SCREEN_H);
      } else if (current.isAutoHeight()) {
         // Example: a 1280 by 720 video at an adWidth of 1080 gives floor(720 × 1080 / 1280) =
         // floor(607.5) = 607.
         this.adHeight = this.scaledHeight(this.adWidth);
      } else {
         this.adHeight = current.getHeight();
      }
      this.layoutDirty = true;
   }

   /**
    * Height of the ad's video, image or cover at the given width, keeping its aspect ratio.
    */
   private int scaledHeight(int width) {
      Asset asset = null;
      // The video decides the aspect ratio first, then IMAGE1, then COVER; an asset of any other
      // type leaves both sizes 0 and takes the 16:9 fallback below.
      if (this.assets.has(AdParamType.VIDEO)) {
         asset = this.assets.get(AdParamType.VIDEO);
      } else if (this.assets.has(AdParamType.IMAGE1)) {
         asset = this.assets.get(AdParamType.IMAGE1);
      } else if (this.assets.has(AdParamType.COVER)) {
         asset = this.assets.get(AdParamType.COVER);
      }
      int assetWidth = 0;
      int assetHeight = 0;
      if (asset instanceof VideoAsset) {
         assetWidth = ((VideoAsset) asset).width;
         assetHeight = ((VideoAsset) asset).height;
      } else if (asset instanceof ImageAsset) {
         assetWidth = ((ImageAsset) asset).width;
         assetHeight = ((ImageAsset) asset).height;
      }
      if (assetWidth <= 0 || assetHeight <= 0) {
         // 16:9 when the media size is not known.
         return width * 9 / 16;
      }
      // The ratio is computed in float and floored, so the height is rounded down.
      return (int) Math.floor(assetHeight * ((float) width / assetWidth));
   }

   public void resize(CEAdSize size) {
      this.initSize(size);
      // Before initLayout there is no root, and only the numbers change; afterwards its existing
      // params are updated and set again so the new size takes effect.
      if (this.rootLayout != null) {
         ViewGroup.LayoutParams lp = this.rootLayout.getLayoutParams();
         if (lp != null) {
            lp.width = this.adWidth;
            lp.height = this.adHeight;
            this.rootLayout.setLayoutParams(lp);
         }
      }
      // Always runs, so the countdown visibility is reapplied even when the root isn't built yet.
      this.relayout();
   }

   public void setAdSize(CEAdSize size) {
      this.initSize(size);
   }

   public void relayout() {
      if (this.rootLayout != null) {
         this.rootLayout.requestLayout();
      }
      this.updateVisibility();
      this.layoutDirty = false;
   }

   public void refresh() {
      this.resize(this.adSize);
   }

   /**
    * Reads the HIDE_ flags in extras at call time, so it runs after setParams changes and after a
    * countdown view is created.
    */
   public void updateVisibility() {
      if (this.infoCountdown != null) {
         this.infoCountdown.setVisibility(this.isHidden("HIDE_AD_COUNT_VIEW") ? View.GONE : View.VISIBLE);
      }
      if (this.infoOverlay != null) {
         this.infoOverlay.setVisibility(this.isHidden("HIDE_NON_SKIPPABLE_BUTTON") ? View.GONE : View.VISIBLE);
      }
   }

   private boolean isHidden(String key) {
      // Only a Boolean TRUE hides; a missing key, a null extras map or any other value keeps the
      // view visible.
      return this.extras != null && Boolean.TRUE.equals(this.extras.get(key));
   }

   public int getPreferredWidth() {
      return this.adWidth;
   }

   public int getPreferredHeight() {
      return this.adHeight;
   }

   public int getTotalWidth() {
      return this.adWidth;
   }

   public int getTotalHeight() {
      return this.adHeight;
   }

   public int getWidth() {
      return this.getTotalWidth();
   }

   public int getHeight() {
      return this.getTotalHeight();
   }

   /**
    * Returns adWidth, not the contentWidth field; fitMedia fits the media into this box, so an
    * override here changes the media size.
    */
   protected int getContentWidth() {
      return this.adWidth;
   }

   protected int getContentHeight() {
      return this.adHeight;
   }

   public final int getAdWidth() {
      return this.adWidth;
   }

   public final int getAdHeight() {
      return this.adHeight;
   }

   /**
    * The image (or video) fitted into the content area, keeping its aspect ratio.
    */
   protected int getMediaWidth() {
      int[] size = this.fitMedia();
      return size[0];
   }

   protected int getMediaHeight() {
      int[] size = this.fitMedia();
      return size[1];
   }

   /**
    * Fits the media's native size into the content box with one scale for both sides. Example: a
    * 1280 by 720 image in a 1080 by 1080 box takes min(0.84375, 1.5) = 0.84375 and gives 1080 by
    * 607.
    */
   private int[] fitMedia() {
      int maxWidth = this.getContentWidth();
      int maxHeight = this.getContentHeight();
      // Unlike scaledHeight, an image takes precedence over the video here.
      Asset asset = this.assets.has(AdParamType.IMAGE1) ? this.assets.get(AdParamType.IMAGE1) : this.assets.get(AdParamType.VIDEO);
      int width = 0;
      int height = 0;
      if (asset instanceof ImageAsset) {
         width = ((ImageAsset) asset).width;
         height = ((ImageAsset) asset).height;
      } else if (asset instanceof VideoAsset) {
         width = ((VideoAsset) asset).width;
         height = ((VideoAsset) asset).height;
      }
      // With an unknown media size or an unmeasured box the whole box is returned unscaled.
      if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
         return new int[] {maxWidth, maxHeight};
      }
      float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
      return new int[] {(int) (width * scale), (int) (height * scale)};
   }

   public void setAlign(CreativeStyle style) {
      this.creativeStyle = style;
   }

   /***************************************
    * layout
    ***************************************/
   public RelativeLayout.LayoutParams getAdLayoutParams() {
      return new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
   }

   /**
    * The video (or web view) area: the content width at the media's height, centred.
    */
   protected RelativeLayout.LayoutParams getVideoLayoutParams() {
      // With either dimension auto the computed pixel size is used; otherwise the raw width and
      // height stored in adSize are passed straight to the params.
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            this.adSize.isAutoWidth() || this.adSize.isAutoHeight() ? this.adWidth : this.adSize.getWidth(),
            this.adSize.isAutoWidth() || this.adSize.isAutoHeight() ? this.adHeight : this.adSize.getHeight());
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
      return lp;
   }

   /**
    * A view laid over the whole video area.
    */
   protected RelativeLayout.LayoutParams getOverlayLayoutParams() {
      RelativeLayout.LayoutParams lp = this.getVideoLayoutParams();
      // Same size and centring as the video area, with its top edge lined up with the view
      // carrying baseViewId.
      lp.addRule(RelativeLayout.ALIGN_TOP, this.baseViewId);
      return lp;
   }

   /**
    * Builds the view once, then shows what is visible on load.
    */
   public void initLayout() {
      // setupSize runs only before the first build, so the container's measured size is picked up
      // when the tree is created.
      if (this.rootLayout == null) {
         this.setupSize(this.adSize);
      }
      // The tree is built only once; later calls only reattach the dispatcher, check the timer and
      // relayout.
      if (this.rootLayout == null) {
         RelativeLayout root = new RelativeLayout(this.context);
         root.setLayoutParams(this.getAdLayoutParams());
         this.initLayout(root);
      }
      if (this.dispatcher != null) {
         this.dispatcher.attach(this);
      }
      // An ad with a time limit is dismissed once it has shown that long.
      if (this.timeLimitTimer == null && this.ad != null && this.ad.timeLimit > 0L) {
         // The timer gets positions from the tick, and its callback goes to the listener held at
         // this moment.
         this.timeLimitTimer = new ElapsedTimer(this.ad.timeLimit, new TemplateTimeoutCallback(this.listener));
         this.tickListeners.add(this.timeLimitTimer);
      }
      this.relayout();
   }

   /**
    * The id is set and the root stored before setupLayout, so subclasses adding children in
    * setupLayout can refer to rootLayout and rootViewId.
    */
   protected void initLayout(RelativeLayout layout) {
      this.rootLayout = layout;
      this.rootLayout.setId(this.rootViewId);
      this.attach(layout);
      this.setupLayout(layout);
   }

   public void attach(RelativeLayout root) {
      this.rootLayout = root;
   }

   /**
    * Hook for subclasses to add their child views; the base adds none.
    */
   public void setupLayout(RelativeLayout layout) {
   }

   public View getView() {
      return this.rootLayout;
   }

   /**
    * The web view of an HTML or VPAID ad; none in the base.
    */
   public View getWebView() {
      return null;
   }

   public final View getContentView() {
      return this.getView();
   }

   public void show() {
      this.initLayout();
      View view = this.getContentView();
      // Adding a view that already has a parent throws in Android, so a view that is already shown
      // is left where it is.
      if (this.parentLayout != null && view != null && view.getParent() == null) {
         this.parentLayout.addView(view);
      }
      // With autoPlay set, showing also starts playback and the tick.
      if (this.autoPlay) {
         this.play();
      }
   }

   public void detach() {
      View view = this.getContentView();
      // Removes the root from whatever parent holds it, not only from parentLayout.
      if (view != null && view.getParent() instanceof ViewGroup) {
         ((ViewGroup) view.getParent()).removeView(view);
      }
   }

   public boolean isAvailableToAttach() {
      View view = this.getContentView();
      // True only for a live view that is built and has no parent, so it can be added to a
      // container.
      return !this.destroyed && view != null && view.getParent() == null;
   }

   public void registerClickView(View view) {
      // A view already registered is skipped; setOnTouchListener replaces any touch listener the
      // view had.
      if (view != null && !this.clickViews.contains(view)) {
         this.clickViews.add(view);
         view.setOnTouchListener(this.touchListener);
      }
   }

   /**
    * Set on the root only; taps on registered click views go through the touch listener instead.
    */
   public void setOnClickListener(View.OnClickListener listener) {
      View view = this.getContentView();
      if (view != null) {
         view.setOnClickListener(listener);
      }
   }

   /***************************************
    * images
    ***************************************/
   /**
    * Binds an image asset of the ad to the view, from the cache folder.
    */
   public void bindImage(AdParamType type, ImageView view) {
      // Nothing changes when the view is null or the ad lacks this asset.
      if (view == null || !this.assets.has(type)) {
         return;
      }
      Asset asset = this.assets.get(type);
      Drawable drawable = null;
      // An asset without a file name leaves the drawable null, so the view's background is
      // cleared.
      if (asset != null && asset.fileName != null) {
         drawable = ResourceUtils.getCachedDrawable(this.context, asset.fileName);
      }
      // Marks the view with CoverTag.NONE whether or not an image was found.
      view.setTag(CoverTag.NONE);
      view.setBackgroundDrawable(drawable);
   }

   public ImageOverlayView createImageOverlay(int width, int height, RelativeLayout.LayoutParams lp) {
      return this.createImageOverlay(width, height, lp, ScreenMode.NORMAL);
   }

   public ImageOverlayView createImageOverlay(int width, int height, RelativeLayout.LayoutParams lp, ScreenMode mode) {
      ImageOverlayView view = new ImageOverlayView(this.context, width, height, mode);
      view.setLayoutParams(lp);
      // FIT_XY stretches the image to the given size without keeping its aspect ratio.
      view.setScaleType(ImageView.ScaleType.FIT_XY);
      return view;
   }

   public ImageOverlayView createWifiTag(int width, int height, RelativeLayout.LayoutParams lp) {
      ImageOverlayView tag = this.createImageOverlay(width, height, lp);
      this.wifiTagView = tag;
      return tag;
   }

   /**
    * The "Ad" label in a corner of the video; below the view belowId when one is given.
    */
   protected ImageView createLabel(boolean fullScreen, int belowId) {
      // The label's height comes from the sponsor icon height in displayManager; its width wraps
      // its content.
      int size = this.displayManager.get(LayoutKey.AD_SPONSOR_ICON_H);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, size);
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      if (belowId > 0) {
         // ALIGN_BOTTOM puts the label's bottom edge on that view's bottom edge, so it sits inside
         // the view's lower edge.
         lp.addRule(RelativeLayout.ALIGN_BOTTOM, belowId);
      } else {
         lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }
      ImageView label = new ImageView(this.context);
      label.setLayoutParams(lp);
      label.setScaleType(ImageView.ScaleType.FIT_START);
      label.setBackgroundDrawable(ResourceUtils.getDrawable("ad_label.png"));
      label.setContentDescription("Ad");
      return label;
   }

   /**
    * The sponsor icon in the bottom-right corner (top-right when top is set); it opens the
    * sponsor page.
    */
   protected View createSponsorIcon(int width, int height, int margin, boolean fullScreen, int belowId, boolean top) {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      // top takes precedence over belowId; the margin goes on the edge used and always on the
      // right.
      if (top) {
         lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         lp.topMargin = margin;
      } else if (belowId > 0) {
         lp.addRule(RelativeLayout.ALIGN_BOTTOM, belowId);
         lp.bottomMargin = margin;
      } else {
         lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         lp.bottomMargin = margin;
      }
      lp.rightMargin = margin;
      ImageOverlayView icon = new ImageOverlayView(this.context, width, height, fullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
      icon.setLayoutParams(lp);
      icon.setBackgroundDrawable(ResourceUtils.getDrawable("ad_sponsor.png"));
      icon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A tap on the icon reaches the listener as onRetry through onAdMarkerClick.
            onAdMarkerClick();
         }
      });
      return icon;
   }

   /***************************************
    * playback
    ***************************************/
   public boolean play() {
      // After destroy nothing plays and false is returned.
      if (this.destroyed) {
         return false;
      }
      // Taken before the flags change: true only for a play that follows a stop after the first
      // play.
      boolean resumed = this.played && !this.playing;
      this.playing = true;
      this.playRequested = true;
      // Example: the first play of an interstitial sends onReady, then onMessage with the ad id; a
      // native ad sends onReady, then onImpression; other formats and VPAID creatives send only
      // onReady.
      if (!this.played) {
         this.played = true;
         this.notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onReady();
            }
         });
         // The first play shows the ad: its impression (a VPAID player reports its own). The
         // interstitial screen's listener hears impressions as onMessage.
         if (this.ad != null && !com.elderix.sdk.model.creative.AdCreativeType.isVpaid(this.ad.getCreativeType())) {
            if (this.format == AdFormat.INTERSTITIAL) {
               final String id = this.trackingId();
               this.notifyListener(new Notice() {
                  @Override
                  public void send(TemplateListener l) {
                     l.onMessage(id);
                  }
               });
            } else if (this.format == AdFormat.NATIVE) {
               this.onImpression(null);
            }
         }
      } else if (resumed) {
         // A play while already playing takes neither branch and only restarts the tick.
         this.progressListener.onResume();
      }
      this.enableOrientation(true);
      // Removing first keeps repeated play calls from starting a second self-rescheduling chain.
      this.handler.removeCallbacks(this.progressTask);
      this.handler.post(this.progressTask);
      return true;
   }

   public boolean stop() {
      if (this.destroyed) {
         return false;
      }
      boolean wasPlaying = this.playing;
      this.playing = false;
      this.handler.removeCallbacks(this.progressTask);
      this.enableOrientation(false);
      // Pause is reported only when the view was playing and the video hasn't reached complete, so
      // a stop after the end or a second stop reports nothing.
      if (wasPlaying && !this.isEnded()) {
         this.progressListener.onPause();
      }
      return true;
   }

   public boolean stopTicking() {
      // Returns true while the view is live; it changes no state and leaves the tick running.
      return !this.destroyed && this.handler != null;
   }

   public void start() {
      this.play();
   }

   public void resume() {
      this.play();
   }

   public boolean isEnded() {
      // True once the complete milestone (4) has been reported; rewind makes it false again.
      return this.quartile >= 4;
   }

   public boolean canReplay() {
      return !this.destroyed;
   }

   /**
    * The viewer closed the ad: it stops, counts as skipped and the host dismisses it.
    */
   public void close() {
      // Order of callbacks: stop may report pause first, then skip goes to the progress listener,
      // then onStart to the listener.
      this.stop();
      this.progressListener.onSkip();
      this.notifyListener(new Notice() {
         @Override
         public void send(TemplateListener l) {
            l.onStart();
         }
      });
   }

   public void destroy() {
      // The flag is set first, so a tick already queued ends at its check and later play, stop and
      // onPlayerEvent calls are refused.
      this.destroyed = true;
      this.playing = false;
      this.handler.removeCallbacks(this.progressTask);
      this.enableOrientation(false);
      if (this.player != null) {
         // Releases only this view's session in the shared player.
         this.player.release(this.sessionId);
      }
      this.detach();
   }

   public final void release() {
      this.destroy();
   }

   public int getCurrentPosition() {
      // Subclasses with a player override this; with 0 the tick can reach only the start
      // milestone.
      return 0;
   }

   public int getDuration() {
      if (this.assets.has(AdParamType.VIDEO)) {
         // The video asset's duration, cast to int; trackProgress compares positions against it.
         return (int) ((VideoAsset) this.assets.get(AdParamType.VIDEO)).duration;
      }
      return 0;
   }

   /**
    * Prepares this view's session of the shared player with the video at url; the listeners
    * hear it start, stop, fail and end.
    */
   public void loadVideo(String url, MediaEventListener eventListener, MediaStateListener stateListener, MediaProgressListener progressListener) {
      // A null URL leaves the player untouched.
      if (url == null) {
         return;
      }
      // The session is prepared without a surface, with volume 0 when muted and 1 otherwise, and
      // loop set from setLoop or setAutoRepeat.
      this.player.prepare(this.controls, this.sessionId, (android.view.Surface) null, this.muted ? 0.0f : 1.0f, url,
            this.loop, 0, eventListener, stateListener, progressListener, null);
   }

   /**
    * Where the ad's video is played from: a URL set by the host, else the cached video file.
    */
   public String resolveSource(AdFormat format, Ad2 ad) {
      // A URL from setMediaUrl is used even when the ad has a cached video.
      if (this.overrideUrl != null) {
         return this.overrideUrl;
      }
      if (ad != null && ad.hasAsset(AdParamType.VIDEO)) {
         return this.getVideoUrl((VideoAsset) ad.getAsset(AdParamType.VIDEO));
      }
      return null;
   }

   protected String getVideoUrl(VideoAsset asset) {
      // Plain string concatenation: no separator is added between the cache folder and the file
      // name.
      return ConfigManager.getInstance(this.context).cacheDir + asset.fileName;
   }

   /**
    * Milestones of the video by its position: start, the quartiles and complete.
    */
   protected final void trackProgress(final int position) {
      // Without a known duration no milestone or progress is sent.
      final int duration = this.getDuration();
      if (duration <= 0) {
         return;
      }
      // Example: duration 30000 and position 16000 give 64000 / 30000 = 2 (midpoint); any position
      // at or past the duration gives 4. The long arithmetic keeps position × 4 from overflowing
      // an int.
      int reached = position >= duration ? 4 : (int) ((long) position * 4L / duration);
      // Catches up milestones passed between ticks, in order: jumping from -1 to 2 sends start,
      // first quartile and midpoint in one call; each fires once until rewind.
      while (this.quartile < reached) {
         this.quartile++;
         switch (this.quartile) {
         case 0:
            // Start goes both to the progress listener and directly to the listener.
            this.progressListener.onStart();
            this.notifyListener(new Notice() {
               @Override
               public void send(TemplateListener l) {
                  l.onUnmute();
               }
            });
            break;
         case 1:
            this.progressListener.onFirstQuartile();
            break;
         case 2:
            this.progressListener.onMidpoint();
            break;
         case 3:
            this.progressListener.onThirdQuartile();
            break;
         default:
            this.progressListener.onComplete();
            this.notifyListener(new Notice() {
               @Override
               public void send(TemplateListener l) {
                  l.onFullscreen();
               }
            });
            break;
         }
      }
      // Sent on every tick with a known duration, even when no milestone was passed.
      this.notifyListener(new Notice() {
         @Override
         public void send(TemplateListener l) {
            l.onSizeChanged(position, duration);
         }
      });
   }

   /**
    * The video starts over: milestones are counted again.
    */
   protected final void rewind() {
      // Rewind is reported only if start had been sent; after the reset the next tick sends every
      // milestone again.
      if (this.quartile >= 0) {
         this.progressListener.onRewind();
      }
      this.quartile = -1;
   }

   public void setProgressListener(VideoProgressListener listener) {
      // Null restores the default, so progressListener is never null.
      this.progressListener = listener != null ? listener : new ListenerProgress();
   }

   /***************************************
    * audio
    ***************************************/
   public boolean isMuted() {
      return this.muted;
   }

   public final boolean isMute() {
      return this.isMuted();
   }

   public void mute() {
      this.muted = true;
      // The shared player is changed only while this view's session is active; otherwise the state
      // is kept and loadVideo applies it as the volume.
      if (this.player != null && this.player.isActive(this.sessionId)) {
         this.player.setMuted(true);
      }
      // Reported even when the state didn't change, so two mute calls send two mute events.
      this.onMuteChanged();
   }

   public void unmute() {
      this.muted = false;
      if (this.player != null && this.player.isActive(this.sessionId)) {
         this.player.setMuted(false);
      }
      this.onMuteChanged();
   }

   private void onMuteChanged() {
      if (this.muted) {
         this.progressListener.onMute();
      } else {
         this.progressListener.onUnmute();
      }
   }

   /**
    * The viewer tapped the speaker: the sound toggles and the listener hears it.
    */
   protected void toggleAudio() {
      // The id and the new state are captured before the change, so the notice reports the state
      // this tap produced.
      final String id = this.trackingId();
      final boolean nowMuted = !this.isMuted();
      if (nowMuted) {
         this.mute();
      } else {
         this.unmute();
      }
      this.notifyListener(new Notice() {
         @Override
         public void send(TemplateListener l) {
            if (nowMuted) {
               l.onTrackEvent(id);
            } else {
               l.onClickTrack(id);
            }
         }
      });
   }

   /**
    * The speaker buttons (ids 100 and 101) and the audio wave switch the sound instead of
    * clicking through.
    */
   protected boolean isAudioControl(View view) {
      return view != null && (view.getId() == 100 || view.getId() == 101 || view instanceof CarouselView);
   }

   /***************************************
    * touch and click
    ***************************************/
   /**
    * A tap (down and up within the touch slop) is a click; a drag counts as an interaction.
    */
   public View.OnTouchListener createTouchListener() {
      return new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the view handle the event itself, so disabled touch falls back
            // to its normal behaviour.
            if (!touchEnabled) {
               return false;
            }
            if (hostTouchListener != null && hostTouchListener.onTouch(v, event)) {
               return true;
            }
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
               touchDownX = event.getX();
               touchDownY = event.getY();
               dragging = false;
               // Consuming ACTION_DOWN is needed for Android to deliver the MOVE and UP of the
               // same gesture to this listener.
               return true;
            case MotionEvent.ACTION_MOVE:
               // Crossing the slop on either axis makes the gesture a drag; onTouchInteraction
               // fires once per gesture because dragging stays true until it ends.
               if (!dragging && (Math.abs(event.getX() - touchDownX) > touchSlop || Math.abs(event.getY() - touchDownY) > touchSlop)) {
                  dragging = true;
                  onTouchInteraction();
               }
               return true;
            case MotionEvent.ACTION_UP:
               // A tap on the speaker buttons or a CarouselView toggles sound; a tap elsewhere
               // clicks through; a drag ends as a secondary interaction.
               if (!dragging && isAudioControl(v)) {
                  toggleAudio();
               } else if (!dragging) {
                  onClick();
               } else {
                  onSecondaryInteraction();
               }
               dragging = false;
               return true;
            default:
               // Includes ACTION_CANCEL: the gesture is dropped with no click, and false is
               // returned.
               dragging = false;
               return false;
            }
         }
      };
   }

   public View.OnTouchListener getTouchListener() {
      return this.touchListener;
   }

   public void setTouchListener(View.OnTouchListener listener) {
      this.hostTouchListener = listener;
   }

   /**
    * True when the event ends a tap inside the view (for hosts that route touches themselves).
    */
   public boolean isClickEvent(MotionEvent event) {
      // Only the DOWN position is stored; the dragging flag isn't used here.
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         this.touchDownX = event.getX();
         this.touchDownY = event.getY();
         return false;
      }
      // Only the end point counts. Example: with a slop of 24 px, a touch down at (100, 100) and
      // up at (110, 120) is a click even if the finger moved farther in between.
      return event.getActionMasked() == MotionEvent.ACTION_UP
            && Math.abs(event.getX() - this.touchDownX) <= this.touchSlop
            && Math.abs(event.getY() - this.touchDownY) <= this.touchSlop;
   }

   public void handleClick() {
      this.onClick();
   }

   /**
    * Click-through: the listener hears the click; the click's trigger opens the landing page.
    */
   public void onClick() {
      // The id is read now, on the calling thread, and passed into the notice.
      final String id = this.trackingId();
      final boolean screen = this.format == AdFormat.INTERSTITIAL;
      this.notifyListener(new Notice() {
         @Override
         public void send(TemplateListener l) {
            // The interstitial screen's listener hears clicks as onClickTrack.
            if (screen) {
               l.onClickTrack(id);
            } else {
               l.onMessage(id);
            }
         }
      });
   }

   public void onImpression(String impressionUrl) {
      // A given impression URL is sent in place of the ad id.
      final String id = impressionUrl != null ? impressionUrl : this.trackingId();
      this.notifyListener(new Notice() {
         @Override
         public void send(TemplateListener l) {
            l.onVideoError(id);
         }
      });
   }

   public void onTouchInteraction() {
   }

   public void onSecondaryInteraction() {
   }

   protected void onAdMarkerClick() {
      this.notifyListener(new Notice() {
         @Override
         public void send(TemplateListener l) {
            l.onRetry();
         }
      });
   }

   /**
    * An event of the view's player (a VPAID creative); true when the view handled it.
    */
   protected boolean dispatchEvent(AdEvent event, JSONObject data) {
      // Only AdImpression acts here; every event, handled or not, returns true.
      if (event != null && "AdImpression".equals(event.type)) {
         this.onImpression(null);
      }
      return true;
   }

   public final boolean onPlayerEvent(AdEvent event, JSONObject data) {
      // A destroyed view refuses every player event and returns false without dispatching.
      return !this.destroyed && this.dispatchEvent(event, data);
   }

   /***************************************
    * orientation
    ***************************************/
   public void addListener(TemplateListener.Adapter adapter) {
      // Null and duplicate adapters are ignored; adapters added after the sensor listener exists
      // are reached too, since it reads the list at each change.
      if (adapter != null && !this.extraListeners.contains(adapter)) {
         this.extraListeners.add(adapter);
      }
   }

   public void setOrientation(String orientation) {
      this.orientation = orientation;
   }

   public boolean isRotated() {
      return !"NONE".equals(this.orientation);
   }

   /**
    * While a view with orientation listeners plays, turning the phone on its side reports
    * LEFT_SIDE_UP or RIGHT_SIDE_UP, and upright again NONE.
    */
   private void enableOrientation(boolean enable) {
      if (this.extraListeners.isEmpty()) {
         return;
      }
      // Created lazily on the first enable, once, and then reused across play and stop.
      if (enable && this.orientationListener == null) {
         this.orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_NORMAL) {
            private String last = "NONE";

            @Override
            public void onOrientationChanged(int degrees) {
               // ORIENTATION_UNKNOWN is reported when the device lies flat.
               if (degrees == ORIENTATION_UNKNOWN) {
                  return;
               }
               final String side;
               // Angles between the bands are ignored and keep the last side. Example: 90 gives
               // LEFT_SIDE_UP, 45 changes nothing, 10 gives NONE.
               if (degrees >= 60 && degrees <= 120) {
                  side = "LEFT_SIDE_UP";
               } else if (degrees >= 240 && degrees <= 300) {
                  side = "RIGHT_SIDE_UP";
               } else if (degrees <= 30 || degrees >= 330) {
                  side = "NONE";
               } else {
                  return;
               }
               // Only a change of side reaches the adapters, each through a copy of the list.
               if (!side.equals(this.last)) {
                  this.last = side;
                  for (TemplateListener.Adapter adapter : new ArrayList<TemplateListener.Adapter>(extraListeners)) {
                     adapter.onOrientationChanged(side);
                  }
               }
            }
         };
      }
      if (this.orientationListener != null) {
         // Enabled only when the device can detect orientation; otherwise, and on disable, it is
         // switched off.
         if (enable && this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
         } else {
            this.orientationListener.disable();
         }
      }
   }

   /***************************************
    * host settings
    ***************************************/
   public void attachActivity(Activity activity) {
      this.activity = activity;
   }

   public final void setActivity(Activity activity) {
      this.attachActivity(activity);
   }

   public void setContainer(ViewGroup container) {
      this.parentLayout = container;
   }

   public void setAutoRepeat(boolean autoRepeat) {
      // Same field as setLoop; loadVideo passes it to the player.
      this.loop = autoRepeat;
   }

   public final void setVideoAutoRepeat(boolean autoRepeat) {
      this.setAutoRepeat(autoRepeat);
   }

   public void setLoop(boolean loop) {
      this.loop = loop;
   }

   public void setFillMode(int fillMode) {
      this.fillMode = fillMode;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void setDisplayMode(int displayMode) {
      this.displayMode = displayMode;
   }

   public void setPlace(int place) {
      this.place = place;
   }

   public void setRequestInfo(RequestInfo requestInfo) {
      this.requestInfo = requestInfo;
   }

   public void setInternalRequest(InternalRequestInfo internalRequest) {
      this.internalRequest = internalRequest;
   }

   public void setShowTimer(boolean showTimer) {
      this.showTimer = showTimer;
   }

   public void setAutoPlay(boolean autoPlay) {
      this.autoPlay = autoPlay;
   }

   public void setFullscreen(boolean fullscreen) {
      this.fullscreen = fullscreen;
   }

   public void setSkippable(boolean skippable) {
      this.skippable = skippable;
   }

   public void setAutoControlVolume(boolean autoControlVolume) {
      this.autoControlVolume = autoControlVolume;
   }

   public void enableVisibleOnLoad() {
      this.visibleOnLoad = true;
   }

   public void setBackgroundColor(int color) {
      this.backgroundColor = color;
      // Applied at once when the root exists; before that the colour is only stored.
      if (this.rootLayout != null) {
         this.rootLayout.setBackgroundColor(color);
      }
   }

   public void setTextColor(int color) {
      this.textColor = color;
   }

   public void setFontSize(int size) {
      this.fontSize = size;
   }

   public void setImageWidth(int width) {
      this.imageWidth = width;
   }

   public void setImageHeight(int height) {
      this.imageHeight = height;
   }

   public void setIconUrl(String url) {
      this.iconUrl = url;
   }

   public void setMediaUrl(String url) {
      // Stored as overrideUrl, which resolveSource then returns before any cached video.
      this.overrideUrl = url;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getPlacement() {
      return this.requestInfo != null ? this.requestInfo.getPlacement() : null;
   }

   public void setExtras(Map<String, Object> extras) {
      this.setParams(extras);
   }

   public void setProperties(Map<String, Object> properties) {
      this.setParams(properties);
   }

   /**
    * Display options: HIDE_WIFITAG, HIDE_SPEAKER, HIDE_COUNTDOWN, HIDE_AD_ICON, HIDE_AD_LABEL,
    * SILENT_START, AUTO_CONTROL_VOLUME; subclasses read more keys.
    */
   public void setParams(Map<String, Object> params) {
      // The map is kept even when null; a null map makes isHidden false for every key but leaves
      // the flags below as they were.
      this.extras = params;
      if (params == null) {
         return;
      }
      // A missing or non-Boolean value keeps each flag's current value. HIDE_SPEAKER sets
      // prefetchDisabled.
      this.wifiTagHidden = flag(params, "HIDE_WIFITAG", this.wifiTagHidden);
      this.prefetchDisabled = flag(params, "HIDE_SPEAKER", this.prefetchDisabled);
      this.countdownHidden = flag(params, "HIDE_COUNTDOWN", this.countdownHidden);
      this.sponsorHidden = flag(params, "HIDE_AD_ICON", this.sponsorHidden);
      this.labelHidden = flag(params, "HIDE_AD_LABEL", this.labelHidden);
      this.autoControlVolume = flag(params, "AUTO_CONTROL_VOLUME", this.autoControlVolume);
      if (params.containsKey("SILENT_START")) {
         this.muted = flag(params, "SILENT_START", this.muted);
      }
   }

   private static boolean flag(Map<String, Object> params, String key, boolean fallback) {
      Object value = params.get(key);
      return value instanceof Boolean ? (Boolean) value : fallback;
   }

   /***************************************
    * ad break
    ***************************************/
   /**
    * "Ad n of m" in the corner of an ad break.
    */
   public void setAdCount(int index, int count) {
      // Added to the root only when it is already built; the visibility rule applies at once.
      this.infoCountdown = new AdCounterText(this.context, index, count, this.displayManager);
      if (this.rootLayout != null) {
         this.rootLayout.addView(this.infoCountdown);
      }
      this.updateVisibility();
   }

   /**
    * The skip button counts down the non-skippable time, then closes the ad when tapped.
    */
   public void setNonSkippableTime(long milliseconds) {
      SkipCountdown skip = new SkipCountdown(this.context, milliseconds, this.displayManager);
      skip.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Taps are ignored until the countdown says the ad may be skipped; the host's dismiss
            // listener then runs before close.
            if (skipCountdown != null && skipCountdown.isSkippable()) {
               if (dismissClickListener != null) {
                  dismissClickListener.onClick(v);
               }
               close();
            }
         }
      });
      this.skipCountdown = skip;
      this.infoOverlay = skip;
      // As a tick listener the countdown advances only while the view plays.
      this.tickListeners.add(skip);
      if (this.rootLayout != null) {
         this.rootLayout.addView(skip);
      }
      this.updateVisibility();
   }

   public void setDismissClickListener(View.OnClickListener listener) {
      this.dismissClickListener = listener;
   }

   /**
    * Time left in the ad break, shown by the countdown instead of the video's own length.
    */
   public void setBreakDuration(long duration) {
      // Only stored here.
      this.overrideDuration = duration;
   }

   /***************************************
    * listener
    ***************************************/
   protected final String trackingId() {
      return this.ad != null ? String.valueOf(this.ad.getAdId()) : "";
   }

   /**
    * Sends a callback to the listener on the main thread; a failing listener is only logged.
    */
   protected final void notifyListener(final Notice notice) {
      // The listener is read once, so the notice goes to the listener current when it was raised.
      final TemplateListener target = this.listener;
      if (target == null) {
         return;
      }
      Runnable task = new Runnable() {
         @Override
         public void run() {
            try {
               notice.send(target);
            } catch (Throwable t) {
               Logger.logError(t);
            }
         }
      };
      // On the main thread the callback runs before notifyListener returns; from another thread it
      // is posted to the main handler and runs later, in posting order.
      if (Looper.myLooper() == Looper.getMainLooper()) {
         task.run();
      } else {
         this.handler.post(task);
      }
   }

   /**
    * One listener callback.
    */
   protected interface Notice {
      /**
       * Wraps one listener call so notifyListener can add the thread switch and error logging
       * around it.
       */
      void send(TemplateListener listener);
   }

   /**
    * The default progress listener: every milestone goes to the template listener.
    */
   final class ListenerProgress implements VideoProgressListener {
      /**
       * Each milestone becomes one notice through the outer view's notifyListener, so it gets the
       * same thread and error handling.
       */
      @Override
      public void onStart() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onSkip();
            }
         });
      }

      @Override
      public void onFirstQuartile() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onFirstQuartile();
            }
         });
      }

      @Override
      public void onMidpoint() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onThirdQuartile();
            }
         });
      }

      @Override
      public void onThirdQuartile() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onClose();
            }
         });
      }

      @Override
      public void onComplete() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onReplay();
            }
         });
      }

      @Override
      public void onSkip() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onMute();
            }
         });
      }

      @Override
      public void onRewind() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onExit();
            }
         });
      }

      @Override
      public void onPause() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onShow();
            }
         });
      }

      @Override
      public void onResume() {
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onHide();
            }
         });
      }

      @Override
      public void onUrlsReceived(final List<String> urls) {
         // The URL list is passed on as received, without a copy.
         notifyListener(new Notice() {
            @Override
            public void send(TemplateListener l) {
               l.onUrlsReceived(urls);
            }
         });
      }
   }
}
