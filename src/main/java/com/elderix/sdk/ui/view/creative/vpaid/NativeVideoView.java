/*
 * Plays a video ad in a RelativeLayout and keeps overlay controls, a cover image and replay views
 * in step with the player. attach builds the video surface (a SurfaceView when
 * SdkConfig.useSurfaceView is set, else a VideoTextureView), the cover and the controls. The
 * surface callback hands the surface to the player and starts playback if play() already ran.
 * Player callbacks go through the listener fields: start leads via a progress poll to resumeUi,
 * and completion leads to a replay or to pauseUi. The flags started, shown, ended and playedToEnd
 * are shared by these paths and by stop. In TextureView mode an orientation change rotates a
 * full-screen copy of the video.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.MediaEventListener;
import com.elderix.sdk.cache.MediaProgressListener;
import com.elderix.sdk.cache.MediaStateListener;
import com.elderix.sdk.cache.player.VideoPlayer;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.layout.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.EndCardView;
import com.elderix.sdk.ui.anim.AnimatorPoint;
import com.elderix.sdk.ui.anim.ExpandAnimator;
import com.elderix.sdk.ui.view.ImageOverlayView;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.carousel.CarouselView;
import com.elderix.sdk.ui.view.countdown.CountdownText;
import com.elderix.sdk.ui.listener.ControlsListener;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.CoverTag;
import com.elderix.sdk.ui.view.template.PositionProvider;
import com.elderix.sdk.ui.view.template.ResourceUtils;
import com.elderix.sdk.ui.view.template.ScreenMode;
import com.elderix.sdk.ui.view.template.TemplateListener;
import com.elderix.sdk.ui.view.template.TickListener;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.ViewUtils;
import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Most state is kept in package-visible flags that the listeners and runnables read. A maintainer
 * changing one path must check every other reader of the same flag.
 */
public class NativeVideoView extends AdView {
   
    /**
     * Built in attach and registered as a tick listener. pauseUi tells it the video completed, and
     * resumeUi resets it.
     */
    EndCardView endCard = null;
    
    /**
     * Only its emptiness matters here. shouldShowWifiTag leaves the wifi tag out when
     * StringUtil.isEmpty reports this value empty.
     */
    private String videoUrl = null;
    
    /**
     * Set once a surface has been handed to the player. If the player is already prepared but no
     * surface has arrived, play() returns true without starting, and the surface callback starts
     * playback later because started is then true.
     */
    boolean playRequested = false;
    
    /**
     * True from resumeUi until pauseUi. It keeps resumeRunnable polling, lets the expand animation
     * run, lets onPlayerError show the cover and lets updateLayoutForWidth show the controls.
     */
    private boolean shown = false;
    
    /**
     * Set by play() and cleared at the end of stop(). The surface callbacks start playback only
     * while it is true, and scheduleProgress does nothing while it is false.
     */
    boolean started = false;
    
    boolean paused = false;
    
    /**
     * Stays null in SurfaceView mode, so every use of it is null-checked. With it null, frame
     * capture and releaseCover are skipped.
     */
    VideoTextureView videoView = null;
    
    /**
     * Surface of the inline view. animateCollapse gives it back to the player. destroy releases it
     * only in SurfaceView mode.
     */
    Surface textureSurface = null;
    
    /**
     * The inline cover is shown while the view is not rotated, and fullscreenCover while it is.
     * updateCoverVisibility picks between them by isRotated.
     */
    ImageView coverImage = null;
    ImageView fullscreenCover = null;
    
    /**
     * Holds the layout built for the rotated copy by the expand delegate.
     */
    RelativeLayout container = null;
    /**
     * Speaker buttons created by createSpeakerButton. mute and unmute swap their drawables.
     */
    private List<View> audioButtons = new ArrayList<View>();
    
    /**
     * Takes the strings "NONE", "LEFT_SIDE_UP" and "RIGHT_SIDE_UP". setOrientation treats any
     * other non-null value as a collapse, and isRotated compares against "NONE".
     */
    String orientation = "NONE";
    
    /**
     * Set by the rotated copy's texture listener together with pendingSurface. animateExpand moves
     * the player onto pendingSurface only once this is true.
     */
    boolean surfaceAvailable = false;

    Surface pendingSurface = null;
    
    /**
     * Created only when the inline TextureView's surface becomes available, so it stays null in
     * SurfaceView mode and rotation then animates nothing.
     */
    ExpandAnimator expandAnimator = null;

    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    
    /**
     * Reset to 0 at each playback start. It is updated only with readings between 0 and duration.
     */
    int currentPosition = 0;

    /**
     * The watch-again views are created in attach only when autoRepeat is false at that moment.
     * Otherwise they stay null.
     */
    private ImageView watchAgainBackground = null;
    ImageView fullscreenBackground = null;

    private ImageView watchAgainButton = null;
    ImageView fullscreenWatchAgain = null;
    
    /**
     * Set by stop and cleared by a watch-again click. In SurfaceView mode, touches are passed to
     * touchListener only while it is true.
     */
    boolean ended = false;
    /**
     * Set by onCompleted and cleared by play. stop skips the frame capture when it is true, and
     * pauseUi shows the replay views only when it is true and autoRepeat is false.
     */
    boolean playedToEnd = false;
    /**
     * Defaults to true and is forced to false in SurfaceView mode by the constructor. setParams
     * and setAutoRepeat can change it, but the watch-again views exist only if it was false during
     * attach.
     */
    boolean autoRepeat = true;
    
    boolean durationLoaded = false;
    
    /**
     * Stays -1 until getDuration reads the video asset. While it is -1, updateCurrentPosition
     * accepts no reading, because no position is both at least 0 and at most -1.
     */
    int duration = -1;
    
    /**
     * Turns true when an expand animation ends and false when a collapse ends.
     */
    boolean pendingFlag = false;
    
    /**
     * Each field holds the latest instance created by layoutControls. The full-screen set built
     * for the rotated copy replaces the inline one here.
     */
    private ImageOverlayView speakerButton = null;
    private ImageOverlayView wifiTag = null;
    CountdownText countdownView = null;
    
    /**
     * The three surface fields are used only in SurfaceView mode. destroy unregisters the callback
     * through the holder.
     */
    private SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;
    
    /**
     * Both lists must exist before attach, because the control factories and attach add to them.
     * Turning off auto-repeat in SurfaceView mode makes completion end in pauseUi and the replay
     * views.
     */
    public NativeVideoView(Context context, AdFormat format, Ad2 adModel, TemplateListener callback) {
        super(context, format, adModel, callback);
        
        this.tickListeners = new ArrayList<TickListener>();
        this.positionProviders = new ArrayList<PositionProvider>();
        this.videoUrl = AdApi.getInstance(this.context).getAppKey();
        if (SdkConfig.useSurfaceView) {
            this.autoRepeat = false;
        }
    }
    
    @Override
    public void attach(RelativeLayout root) {
        super.attach(root);
        
        // Kept so that touch handling, sizing and updateLayoutForWidth can reach the root after
        // attach returns.
        this.rootLayout = root;
        this.rootLayout.setBackgroundColor(Color.BLACK);
        
        // Loads the media with the three listener fields, which carry the start, progress and
        // completion callbacks that drive the UI.
        this.loadVideo(this.resolveSource(this.format, this.ad), this.mediaEventListener, this.mediaStateListener, this.mediaProgressListener);
        
        final ViewGroup.LayoutParams rootLp = this.rootLayout.getLayoutParams();
        if (rootLp != null) {
            // A fixed size is used only when neither dimension is auto. For a fixed 320 by 250 ad,
            // the root gets exactly 320 by 250, and any auto dimension falls back to the computed
            // adWidth and adHeight.
            if (!this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
                rootLp.width = this.adSize.getWidth();
                rootLp.height = this.adSize.getHeight();
            } else {
                rootLp.width = this.adWidth;
                rootLp.height = this.adHeight;
            }
            this.rootLayout.setLayoutParams(rootLp);
        }
        
        // prepare components
        final View videoView = this.createVideoView();
        // These params are used for the cover only. createVideoView fetches its own copy, so the
        // cover lines up with the video without sharing an object with it.
        final RelativeLayout.LayoutParams lp = this.getVideoLayoutParams();
        // Without a cover asset, coverImage stays null. Every cover step later, such as frame
        // capture, releaseCover and getPreferredWidth, is then skipped or returns 0.
        if (this.ad.hasAsset(AdParamType.COVER)) {
            this.coverImage = new ImageView(this.context);
            this.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            this.coverImage.setLayoutParams(lp);
            
            this.bindImage(AdParamType.COVER, coverImage);
        }
        
        // Control moves reported by the controls are fanned out to the matching inline or
        // full-screen position providers.
        this.controls.setListener(new ControlsListener() {

            @Override
            public void onPositionChanged(double x, double y, ScreenMode mode) {
                NativeVideoView.this.updatePositions(x, y, mode);
            }
        });
        
        // Orientation changes reported to this view's listeners are routed to setOrientation,
        // which starts the expand or collapse animation.
        this.addListener(new TemplateListener.Adapter() {
            
            @Override
            public void onOrientationChanged(String orientation) {
                NativeVideoView.this.setOrientation(orientation);
            }
        });
        
        // create end card
        this.endCard = EndCardView.create(this.ad, this.format);
        
        // register tick listeners
        this.tickListeners.add(this.controls);
        // The controls and the end card are registered so that pauseUi can notify both when
        // playback completes. Countdown views join the list as they are created.
        this.tickListeners.add(this.endCard);
        
        // layout
        root.addView(videoView);
        // The controls are added after the video view, so they are drawn over it. The cover, added
        // next, is drawn over both.
        this.layoutControls(root, false);
        
        if (this.coverImage != null) {
            root.addView(this.coverImage);
        }
        
        // touch listeners
        if (this.touchEnabled) {
            // In SurfaceView mode every touch fires one root click, on its down event. The touch
            // reaches touchListener only after playback has ended, and the event is never consumed
            // otherwise.
            if (SdkConfig.useSurfaceView) {
                this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            NativeVideoView.this.rootLayout.performClick();
                        }
                        if (NativeVideoView.this.ended) {
                            return touchListener.onTouch(v, event);
                        }

                        return false;
                    }
                }); 
            } else if (this.player.isPrepared(this.sessionId)) {
                // In TextureView mode, touch listeners are installed only if the player is already
                // prepared when attach runs. Otherwise neither the video view nor the root gets
                // one here.
                this.videoView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return handleTouch(v, event);
                    }
                });
                this.rootLayout.setOnTouchListener(this.touchListener); 
            }
        }
        
        // create watch again view
        if (!this.autoRepeat) {
            // The overlay is black at alpha 128 of 255, so the last frame shows through dimmed. It
            // starts hidden and unclickable, and only updateLayoutForWidth's small layout makes it
            // a click target.
            ImageView overlay = new ImageView(this.context);
            overlay.setBackgroundColor(Color.BLACK);
            overlay.setLayoutParams(this.getOverlayLayoutParams());
            overlay.getBackground().setAlpha(128);
            overlay.setVisibility(View.GONE);
            overlay.setEnabled(false);
            overlay.setClickable(false);
            
            this.watchAgainBackground = overlay;
            
            ImageOverlayView button = new ImageOverlayView(
                this.context, 
                this.displayManager.getSize(LayoutKey.WATCH_AGAIN_WIDTH), 
                this.displayManager.getSize(LayoutKey.WATCH_AGAIN_HEIGHT)
            );
            RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
                this.displayManager.getSize(LayoutKey.WATCH_AGAIN_WIDTH),
                this.displayManager.getSize(LayoutKey.WATCH_AGAIN_HEIGHT)
            );
            btnLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Centers the button for an ad of adHeight. With adHeight 250 and a button 50 high,
            // the top margin is (250 - 50) / 2 = 100.
            btnLp.topMargin = (this.adHeight - this.displayManager.getSize(LayoutKey.WATCH_AGAIN_HEIGHT)) / 2;
            button.setLayoutParams(btnLp);
            button.setVisibility(View.GONE);
            button.setBackgroundDrawable(ResourceUtils.getDrawable("btn_watch_again.png"));
            // Overlays are hidden before play() is called, because play() refuses to start while
            // this button is visible.
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    NativeVideoView.this.ended = false;
                    NativeVideoView.this.hideOverlays();
                    NativeVideoView.this.play();
                }
                
            });
            
            this.watchAgainButton = button;
        }
        
        // The watch-again views are added last, so they are drawn over the video, the cover and
        // the controls.
        ViewUtils.addViews(root, new View[] { this.watchAgainBackground, this.watchAgainButton });
        
        // update ui
        this.updateLayoutForWidth(this.rootLayout.getWidth());
    }
    
    final boolean handleTouch(View v, MotionEvent event) {
        // A touch fires one root click, on its down event. The event is forwarded only when the root
        // has no click listener and the view is not rotated.
        boolean clickable = event.getAction() == MotionEvent.ACTION_DOWN ? this.rootLayout.performClick() : this.rootLayout.hasOnClickListeners();
        if (!clickable && this.orientation.equals("NONE")) {
            return this.touchListener.onTouch(v, event);
        }
        
        return false;
    }
    
    /**
     * Moves the player onto the rotated copy's surface and animates that copy from the inline
     * view's place to the screen center. Example: a 320 by 180 target at (100, 400) has its center
     * at (260, 490); with the screen center at (540, 960), deltaX is 280 and deltaY is 470; a
     * targetWidth of 1920 gives scaleX 1920 / 320 = 6.0.
     */
    private void animateExpand(float endDegree) {
        // The player is switched to the copy's surface before any checks, so it happens even when
        // the animation itself is skipped.
        if (this.surfaceAvailable) {
            this.player.setSurface(this.pendingSurface);
        }
        ExpandAnimator animator = this.expandAnimator;
        AccelerateInterpolator interpolator = this.accelerateInterpolator;
        ExpandAnimator.Listener listener = new ExpandAnimator.Listener() {
            public void onAnimationEnd() {
                NativeVideoView.this.pendingFlag = true;
            }
        };
        if (animator != null && animator.targetView != null && animator.delegate != null) {
            // While an animation runs, a new orientation is still stored by setOrientation, but no
            // new animation starts.
            if (!animator.running) {
                int[] location;
                if (animator.targetView == null) {
                    location = null;
                } else {
                    location = new int[2];
                    animator.targetView.getLocationOnScreen(location);
                }
                if (location != null) {
                    int x = location[0];
                    int y = location[1];
                    animator.locationX = x;
                    animator.locationY = y;
                    animator.centerX = x + animator.targetView.getWidth() / 2;
                    animator.centerY = y + animator.targetView.getHeight() / 2;
                    animator.deltaX = animator.screenCenterX - animator.centerX;
                    animator.deltaY = animator.screenCenterY - animator.centerY;
                    animator.scaleX = (float) animator.targetWidth / animator.targetView.getWidth();
                    animator.scaleY = (float) animator.targetHeight / animator.targetView.getHeight();
                }
                // the rotated copy is created lazily on the first expand
                if (animator.cloneView == null) {
                    if (animator.parentView != null) {
                        AnimatorPoint point = new AnimatorPoint();
                        point.x = animator.locationX;
                        point.y = animator.locationY;
                        animator.cloneView = animator.delegate.createCloneView(animator.parentView, animator.targetView, point);
                    }
                    // If no copy can be built, for example because the animator has no parent
                    // view, the expand stops here and the inline view stays visible.
                    if (animator.cloneView == null) {
                        return;
                    }
                }
                // isReady is the shown flag, so nothing animates while the video is paused. The
                // copy fades in over DURATION + 200 while the inline view fades out over DURATION,
                // so the two overlap instead of flashing black.
                if (animator.delegate.isReady()) {
                    animator.cloneView.animate().setDuration(ExpandAnimator.DURATION + 200).alpha(1.0F);
                    animator.targetView.animate().setDuration(ExpandAnimator.DURATION).alpha(0.0F);
                    animator.animate(animator.cloneView, ExpandAnimator.DURATION, endDegree, animator.deltaX,
                            animator.deltaY, animator.scaleX, animator.scaleY, interpolator, listener);
                }
            }
        }
    }
    
    /**
     * Gives the inline surface back to the player first, even when no animation follows. Then the
     * copy is returned to the default rotation, offset and scale while the two views cross-fade
     * the other way.
     */
    final void animateCollapse() {
        this.player.setSurface(this.textureSurface);
        ExpandAnimator animator = this.expandAnimator;
        DecelerateInterpolator interpolator = this.decelerateInterpolator;
        ExpandAnimator.Listener listener = new ExpandAnimator.Listener() {
            public void onAnimationEnd() {
                NativeVideoView.this.pendingFlag = false;
            }
        };
        if (animator != null && animator.targetView != null && animator.cloneView != null) {
            if (!animator.running) {
                animator.targetView.animate().setDuration(ExpandAnimator.DURATION + 200).alpha(1.0F);
                animator.cloneView.animate().setDuration(ExpandAnimator.DURATION).alpha(0.0F);
                animator.animate(animator.cloneView, ExpandAnimator.DURATION, ExpandAnimator.DEFAULT_ROTATION,
                        ExpandAnimator.DEFAULT_TRANSLATION_X, ExpandAnimator.DEFAULT_TRANSLATION_Y,
                        ExpandAnimator.DEFAULT_SCALE_X, ExpandAnimator.DEFAULT_SCALE_Y, interpolator, listener);
            }
        }
    }
    
    @Override
    public final boolean play() {
        if (this.watchAgainButton != null && this.watchAgainButton.getVisibility() == View.VISIBLE) {
            // if watch again is showing, ignore play command
            return false;
        }
        
        // A false result from the base class stops here, so started is not set and nothing is
        // scheduled.
        if (!super.play()) {
            return false;
        }
        
        this.started = true;
        this.playedToEnd = false;
        
        // If the player is prepared but no surface has been handed over yet, this returns without
        // starting. The surface callback then starts playback because started is now true.
        if (this.player.isPrepared(this.sessionId) && !this.playRequested) {
            return true;
        }
        
        // An active session is not restarted, so repeated play() calls while playing only set the
        // flags.
        if (!this.player.isActive(this.sessionId)) {
            this.startPlayback();
        }
        
        return true;
    }

    @Override
    public final boolean stop() {
        if (!super.stop()) {
            return false;
        }
        
        // Muting comes first, so the muted state is recorded even when no session is started.
        this.mute();
        
        // Removes pending playback and progress polls, so a scheduled start cannot undo this stop.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.playRunnable);
            this.handler.removeCallbacks(this.progressRunnable);
        }
        if (this.started) {
            Logger.debug("NATIVE_VIDEO_PLAYER", "stop video", new Object[0]);
            
            if (this.player != null && this.player.isStarted(this.sessionId)) {
                this.player.stop(this.sessionId);
                
                // The current frame is captured only when the video did not play to the end. It
                // becomes the cover, tagged LATEST, so a stopped video keeps showing where it
                // stopped; if capture fails, the cover asset is bound again.
                if (!this.playedToEnd && this.coverImage != null && this.videoView != null) {
                    Bitmap bitmap = this.videoView.captureFrame();
                    
                    if (bitmap != null && !bitmap.isRecycled()) {
                        this.coverImage.setTag(CoverTag.LATEST);
                        this.coverImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    } else {
                        this.bindImage(AdParamType.COVER, this.coverImage);
                    }
                    
                    this.updateCoverVisibility();
                }
            }
            
            if (this.controls != null) {
                this.controls.hide();
            }
            
            // Setting ended makes SurfaceView touches reach touchListener, and pauseUi then tears
            // down the progress polls.
            this.ended = true;

            if (this.videoView != null) {
                this.videoView.active = false;
            }
            
            this.pauseUi();
        }
        
        // Cleared even when nothing was started, so later surface callbacks do not start playback.
        this.started = false;
        
        return true;
    }
    
    protected String getVideoUrl(VideoAsset asset) {
        // Plain string concatenation: no separator is added between the cache directory and the
        // file name.
        return ConfigManager.getInstance(this.context).cacheDir + asset.fileName;
    }

    @Override
    public void destroy() {
        // The destroyed flag is set first, so runnables already posted to the handler return
        // without touching released objects.
        this.destroyed = true;
        
        this.releaseCover();
        
        if (this.videoView != null) {
            this.videoView.release();
        }

        // Clearing the animator's view references and animations drops the rotated copy and stops
        // any running rotation.
        if (this.expandAnimator != null) {
            ExpandAnimator animator = this.expandAnimator;
            animator.parentView = null;
            if (animator.targetView != null) {
                animator.targetView.clearAnimation();
                animator.targetView = null;
            }
            if (animator.cloneView != null) {
                animator.cloneView.clearAnimation();
                animator.cloneView = null;
            }
            this.expandAnimator = null;
        }
        
        if (this.surfaceHolder != null) {
            this.surfaceHolder.removeCallback(this.surfaceCallback);
            this.surfaceHolder = null;
        }
        
        // Only the SurfaceView surface is released here. In TextureView mode, textureSurface wraps
        // a texture owned by the view.
        if (SdkConfig.useSurfaceView && this.textureSurface != null) {
            this.textureSurface.release();
        }
        
        // Dropping the event listener first means a late completion or error has nothing to call.
        // The player session is released after that, and the base class last.
        this.mediaEventListener = null;
        
        if (this.player != null) {
            this.player.release(this.sessionId);
        }
        
        super.destroy();
    }
    
    @Override
    public final void setParams(Map<String, Object> params) {
        super.setParams(params);
        
        if (params == null) {
            return;
        }
        
        String key;
        
        Set<String> keys = params.keySet();
        Iterator<String> iter = keys.iterator();
        
        // Only VIDEO_AUTO_REPEAT is read here. A value that is null or not a Boolean throws during
        // unboxing or the cast, and the exception is logged without stopping the loop.
        while (iter.hasNext()) {
            key = iter.next();
            
            try {
                if (key.equals("VIDEO_AUTO_REPEAT")) {
                    this.autoRepeat = ((Boolean)params.get(key)).booleanValue();
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
    }
    
    /**
     * Always reports the error as handled. While the video is shown, it posts a switch back to the
     * cover so the error is not left over a blank surface.
     */
    protected boolean onPlayerError(VideoPlayer player, JSONObject data) {
        Logger.debug("NATIVE_VIDEO_PLAYER", "onError, %s", new Object[] { data.toString() });
        if (this.shown && this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    NativeVideoView.this.updateCoverVisibility();
                }
            });
        }
        return true;
    }
    
    @Override
    public final void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }
    
    /**
     * Runs the play runnable directly on the caller's thread instead of posting it.
     */
    final void startPlayback() {
        Logger.debug("NATIVE_VIDEO_PLAYER", "play video", new Object[0]);
        this.playRunnable.run();
    }
    
    /**
     * Each start clears durationLoaded, resets the position to 0 and hides the replay views before
     * asking the player to play. After destroy, it does nothing.
     */
    private Runnable playRunnable = new Runnable() {
        public void run() {
            if (NativeVideoView.this.destroyed) return;
            
            NativeVideoView.this.durationLoaded = false;
            NativeVideoView.this.currentPosition = 0;
            NativeVideoView.this.hideOverlays();
            NativeVideoView.this.player.play(NativeVideoView.this.sessionId);
        }
    };

    /**
     * When the player reports a start, the progress check is scheduled. That check eventually
     * calls resumeUi.
     */
    MediaStateListener mediaStateListener = new MediaStateListener() {
        public void onStarted() {
            NativeVideoView.this.scheduleProgress();
        }
    };
    
    MediaProgressListener mediaProgressListener = new MediaProgressListener() {
        public void onProgress() {
            NativeVideoView.this.updateCurrentPosition();
        }
    };

    MediaEventListener mediaEventListener = new MediaEventListener() {
        
        public boolean onError(VideoPlayer player, JSONObject data) {
            return NativeVideoView.this.onPlayerError(player, data);
        }
        
        public void onCompleted() {
            // playedToEnd is set on the callback's thread right away. The UI work is posted to the
            // handler and is skipped entirely when there is no handler.
            NativeVideoView.this.playedToEnd = true;
            
            if (NativeVideoView.this.handler != null) {
                NativeVideoView.this.handler.post(new Runnable() {
                    public void run() {
                        if (NativeVideoView.this.destroyed) return;
                        
                        // With auto-repeat on, the video restarts from position 0. Otherwise
                        // pauseUi shows the cover and the watch-again views.
                        if (NativeVideoView.this.autoRepeat) {
                            NativeVideoView.this.startPlayback();
                        } else {
                            NativeVideoView.this.pauseUi();
                        }
                    }
                });
            }
        }
        
    };
    
    /**
     * Polls every 150 ms until the session is active, then calls resumeUi once and stops polling.
     * pauseUi and stop remove pending runs.
     */
    Runnable progressRunnable = new Runnable() {
        public void run() {
            if (NativeVideoView.this.destroyed) return;
            
            if (NativeVideoView.this.player.isActive(NativeVideoView.this.sessionId)) {
                NativeVideoView.this.resumeUi();
            } else if (NativeVideoView.this.handler != null) {
                NativeVideoView.this.handler.postDelayed(this, 150L);
            }
        }
    };
    
    /**
     * Refreshes the position every 100 ms while the video is shown. pauseUi clears shown and
     * removes it, which ends the loop.
     */
    Runnable resumeRunnable = new Runnable() {
        public void run() {
            if (NativeVideoView.this.destroyed) return;
            
            NativeVideoView.this.updateCurrentPosition();
            
            if (NativeVideoView.this.shown && NativeVideoView.this.handler != null) {
                NativeVideoView.this.handler.postDelayed(this, 100L);
            }
        }
    };
    
    /**
     * Switches the view to the playing state. It starts the position loop, re-applies the mute
     * state to the player and the controls, hides the covers and replay views, and shows the
     * overlay controls.
     */
    protected final void resumeUi() {
        this.shown = true;
        
        if (this.handler != null) {
            this.handler.post(this.resumeRunnable);
        }
        
        if (this.endCard != null) {
            this.endCard.reset();
        }
        if (this.player != null) {
            this.player.setMuted(this.muted);
        }
        if (this.controls != null) {
            this.controls.show();
            if (this.muted) {
                this.controls.showMuted();
            } else {
                this.controls.showUnmuted();
            }
        }
        ViewUtils.setVisibility(View.GONE, this.coverImage, this.fullscreenCover);
        ViewUtils.setVisibility(View.VISIBLE, 
            this.speakerButton, 
            this.countdownView, 
            this.wifiTag, 
            this.adLabel, 
            this.sponsorIcon
        );
        this.hideOverlays();
        
        // The captured frame is dropped only after the cover has been hidden, since the live video
        // now covers that area.
        this.releaseCover();
        
        if (this.videoView != null) {
            this.videoView.active = true;
        }
    }
    
    /**
     * Switches the view to the stopped state. Every tick listener, including the controls, the end
     * card and any countdown, is told playback completed, and both polls are removed.
     */
    protected final void pauseUi() {
        this.shown = false;
        
        if (this.tickListeners != null) {
            for (TickListener t : this.tickListeners) {
                t.onComplete();
            }
        }
        
        if (this.handler != null) {
            this.handler.removeCallbacks(this.progressRunnable);
            this.handler.removeCallbacks(this.resumeRunnable);
        }
        
        // A play-through without auto-repeat shows the cover and the replay views that match the
        // rotation, then returns, leaving the controls hidden by updateCoverVisibility.
        if (this.playedToEnd && !this.autoRepeat) {
            this.updateCoverVisibility();
            
            if (!this.isRotated()) {
                ViewUtils.setVisibility(View.VISIBLE, 
                    this.watchAgainBackground, 
                    this.watchAgainButton
                );
            } else {
                ViewUtils.setVisibility(View.VISIBLE, 
                    this.fullscreenBackground, 
                    this.fullscreenWatchAgain
                );
            }
            
            return;
        }
        
        // Otherwise the cover is shown when there is no player, when the player is prepared but
        // not started, or in SurfaceView mode.
        if (this.player == null 
                || this.player.isPrepared(this.sessionId) && !this.player.isStarted(this.sessionId)
                || SdkConfig.useSurfaceView
        ) {
            this.updateCoverVisibility();
        }
    }
    
    /**
     * Shows only the cover that matches the current rotation and hides the overlay controls. It
     * does not hide the other cover.
     */
    protected final void updateCoverVisibility() {
        if (!this.isRotated()) {
            ViewUtils.setVisibility(View.VISIBLE, new View[] { this.coverImage });
        } else {
            ViewUtils.setVisibility(View.VISIBLE, new View[] { this.fullscreenCover });
        }
        
        ViewUtils.setVisibility(View.GONE, 
            this.speakerButton, 
            this.countdownView, 
            this.wifiTag, 
            this.adLabel, 
            this.sponsorIcon
        );
    }
    
    /**
     * Hides both the inline and the full-screen replay views, whichever rotation they belong to.
     */
    final void hideOverlays() {
        ViewUtils.setVisibility(View.GONE, 
            this.watchAgainBackground, 
            this.watchAgainButton, 
            this.fullscreenBackground, 
            this.fullscreenWatchAgain
        );
    }
    
    @Override
    public final boolean isMuted() {
        return this.muted;
    }
    
    @Override
    public final void mute() {
        // The flag is set even when no session is active. resumeUi applies it to the player when
        // playback next becomes visible.
        this.muted = true;
        
        if (this.player != null && this.player.isActive(this.sessionId)) {
            this.player.setMuted(muted);
            
            if (this.controls != null) {
                this.controls.showMuted();
            }
        }
        
        for (View button : this.audioButtons) {
            if (button instanceof CarouselView) {
                ((CarouselView)button).refreshMiddleImages();
            } else if (button.getId() == 100 || button.getId() == 101) {
                button.setBackgroundDrawable(
                    ResourceUtils.getDrawable("stream_audio_off.png")
                );
            }
        }
    }

    @Override
    public final void unmute() {
        this.muted = false;
        
        if (this.player != null && this.player.isActive(this.sessionId)) {
            this.player.setMuted(muted);
            
            if (this.controls != null) {
                this.controls.showUnmuted();
            }
        }
        
        for (View button : this.audioButtons) {
            if (button instanceof CarouselView) {
                ((CarouselView)button).refreshPrimaryImages();
            } else if (button.getId() == 100 || button.getId() == 101) {
                button.setBackgroundDrawable(
                    ResourceUtils.getDrawable("stream_audio_on.png")
                );
            }
        }
    }
    
    @Override
    public final void setOrientation(String orientation) {
        // A null value or the same orientation does nothing, so repeated reports cause no repeated
        // animation. For example, "LEFT_SIDE_UP" expands with ROTATION_LEFT_SIDE_UP, while "NONE"
        // or any other string collapses.
        if (orientation == null || this.orientation.equals(orientation)) {
            return;
        }
        
        this.orientation = orientation;
        
        if (this.orientation.equals("LEFT_SIDE_UP")) {
            this.animateExpand(ExpandAnimator.ROTATION_LEFT_SIDE_UP);
        } else if (this.orientation.equals("RIGHT_SIDE_UP")) {
            this.animateExpand(ExpandAnimator.ROTATION_RIGHT_SIDE_UP);
        } else {
            this.animateCollapse();
        }
    }
    
    @Override
    public final boolean isRotated() {
        return !this.orientation.equals("NONE");
    }
    
    /**
     * Places a square speaker at the top-left, with id 100 in full-screen mode and 101 inline, so
     * mute and unmute can find it. Its icon follows the current mute state, its touches go to
     * touchListener, and it moves with position updates for its screen mode.
     */
    private ImageOverlayView createSpeakerButton(boolean fullScreen) {
        int size = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_SPEAKER_SIZE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ImageOverlayView speaker = new ImageOverlayView(
            this.context, size, size, fullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
        speaker.setId(fullScreen ? 100 : 101);
        speaker.setLayoutParams(lp);
        speaker.setScaleType(ImageView.ScaleType.FIT_START);
        speaker.setBackgroundDrawable(
            ResourceUtils.getDrawable(this.muted ? "stream_audio_off.png" : "stream_audio_on.png")
        );
        speaker.setOnTouchListener(this.touchListener);
        this.positionProviders.add(speaker);
        
        this.audioButtons.add(speaker);
        
        return speaker;
    }
    
    /**
     * A top-right tag drawn at 80% opacity. It is registered as a position provider so it follows
     * control moves for its screen mode.
     */
    private ImageOverlayView createWifiTag(boolean fullScreen) {
        final int tagW = this.displayManager.getSize(LayoutKey.M_TAG_W);
        final int tagH = this.displayManager.getSize(LayoutKey.MQ_TAG_H);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tagW, tagH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
        lp.rightMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);
        
        ImageOverlayView tag = this.createImageOverlay(tagW, tagH, lp, fullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
        tag.setBackgroundDrawable(
            ResourceUtils.getDrawable("wifi_tag.png")
        );
        tag.setAlpha(0.8F);
        
        this.positionProviders.add(tag);
        return tag;
    }
    
    private CountdownText createCountdown(boolean fullScreen, boolean wifiGone, boolean hasWifiTag) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            this.displayManager.getSize(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), 
            this.displayManager.getSize(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE) 
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        // The countdown total comes from the video asset's duration after the int cast, and stays
        // 0 when there is no video asset.
        int totalCounting = 0;
        if (this.ad.hasAsset(AdParamType.VIDEO)) {
            totalCounting = (int) ((VideoAsset)this.ad.getAsset(AdParamType.VIDEO)).duration;
        }
        final CountdownText count = new CountdownText(
            this.context, 
            totalCounting, 
            this.displayManager.getSize(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE),
            fullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
        
        // Without a wifi tag the top-right corner is free, so the countdown goes there, aligned
        // right.
        if (!hasWifiTag) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            lp.rightMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            count.setAlign(Paint.Align.RIGHT);
        } else {
            // wifiGone is true when prefetch is disabled, which is also when no speaker is
            // created, so the countdown takes the free top-left corner. Otherwise it sits beside
            // the speaker with its own height and left margin.
            if (wifiGone) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.topMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
                lp.leftMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.height = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
                lp.leftMargin = this.displayManager.getSize(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
            }
        }
        count.setLayoutParams(lp);
        this.tickListeners.add(count);
        this.positionProviders.add(count);
        return count;
    }
    
    private boolean shouldShowWifiTag() {
        return !this.wifiTagHidden && !StringUtil.isEmpty(this.videoUrl);
    }
    
    private boolean isPrefetchEnabled() {
        return !this.prefetchDisabled;
    }
        
    /**
     * Creates the optional controls for one screen mode, adds them to root and hides them all;
     * resumeUi shows them later. Each call overwrites the control fields it creates, so after a
     * full-screen call they refer to the copy's controls.
     */
    private void layoutControls(RelativeLayout root, boolean fullScreenControl) {
        final boolean showWifi = shouldShowWifiTag();
        final boolean wifiTagGone = !this.isPrefetchEnabled();
        int belowId = 0;
        
        if (this.isPrefetchEnabled()) {
            this.speakerButton = createSpeakerButton(fullScreenControl);
        }
        
        if (showWifi) {
            this.wifiTag = this.createWifiTag(fullScreenControl);
        }
        
        if (!this.countdownHidden) {
            this.countdownView = createCountdown(fullScreenControl, wifiTagGone, showWifi);
        }
        
        // The label and the sponsor icon are anchored below baseViewId, the video view's id, when
        // a dimension is auto. Full-screen controls use 201 instead, and 0 otherwise.
        if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
            belowId = this.baseViewId;
        }
        
        if (fullScreenControl) {
            belowId = 201;
        }
        
        if (!this.labelHidden) {
            this.adLabel = this.createLabel(fullScreenControl, belowId);
        }
        
        if (!this.sponsorHidden) {
            this.sponsorIcon = createSponsorIcon(
                this.displayManager.getSize(LayoutKey.AD_SPONSOR_ICON_W),
                this.displayManager.getSize(LayoutKey.AD_SPONSOR_ICON_H), 
                this.displayManager.getSize(LayoutKey.AD_SPONSOR_ICON_MG),
                fullScreenControl, 
                belowId, 
                false
            );
        }
        
        // add views
        ViewUtils.addViews(root, new View[] { this.speakerButton, this.countdownView, this.wifiTag, this.adLabel, this.sponsorIcon });
        ViewUtils.setVisibility(View.GONE, new View[] { this.speakerButton, this.countdownView, this.wifiTag, this.adLabel, this.sponsorIcon });
    }
    
    /**
     * Runs only when both a cover and a VideoTextureView exist. The drawable's callback is
     * detached before removal, the tag is reset to NONE and the view's captured frame is cleared.
     */
    private void releaseCover() {
        if (this.coverImage != null && this.videoView != null) {
            Drawable drawable = this.coverImage.getBackground();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            this.coverImage.setBackgroundDrawable(null);
            this.coverImage.setTag(CoverTag.NONE);
            
            this.videoView.clearFrame();
        }
    }
    
    @Override
    public final int getPreferredWidth() {
        // Reports the cover's layout width. Without a cover or its params, this is 0.
        if (this.coverImage != null && this.coverImage.getLayoutParams() != null)
            return this.coverImage.getLayoutParams().width;
        else
            return 0;
    }
    
    @Override
    public final int getPreferredHeight() {
        if (this.coverImage != null && this.coverImage.getLayoutParams() != null)
            return this.coverImage.getLayoutParams().height;
        else
            return 0;
    }
    
    protected final void updateLayoutForWidth(int width) {
        // A view narrower than half the screen counts as small. On a 1080-wide screen, a width of
        // 400 gives about 0.37 and is small, while 540 gives exactly 0.5 and is not.
        boolean small = (float)width / (float)this.displayManager.getScreenWidth() < 0.5F ? true : false;

        if (small) {
            // In the small layout the controls and the replay button are hidden, and the dimmed
            // background itself becomes the replay target. The ad label is left as it is.
            ViewUtils.setVisibility(View.GONE, 
                this.speakerButton, 
                this.countdownView, 
                this.wifiTag, 
                this.overlayView, 
                this.watchAgainButton, 
                this.sponsorIcon
            );
            
            if (this.watchAgainBackground != null) {
                this.watchAgainBackground.setEnabled(true);
                this.watchAgainBackground.setClickable(true);
                this.watchAgainBackground.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        NativeVideoView.this.ended = false;
                        NativeVideoView.this.hideOverlays();
                        NativeVideoView.this.play();
                    }
                });
            }
        } else {
            // In the large layout the background stops taking clicks. If it is visible, meaning
            // the replay state is showing, the button comes back and the controls stay hidden.
            if (this.watchAgainBackground != null) {
                this.watchAgainBackground.setEnabled(false);
                this.watchAgainBackground.setClickable(false);
                this.watchAgainBackground.setOnClickListener(null);
                
                if (this.watchAgainBackground.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibility(View.VISIBLE, 
                        new View[] { this.watchAgainButton });
                    ViewUtils.setVisibility(View.GONE, 
                        this.speakerButton, 
                        this.countdownView, 
                        this.wifiTag, 
                        this.sponsorIcon
                    );
                }
            }
            
            // This runs after the replay check, so while the video is shown its controls are made
            // visible again.
            if (this.shown) {
                ViewUtils.setVisibility(View.VISIBLE, 
                    this.speakerButton, 
                    this.countdownView, 
                    this.wifiTag,  
                    this.sponsorIcon
                );
            }
        }
    }
    
    protected View createVideoView() {
        RelativeLayout.LayoutParams lp = this.getVideoLayoutParams();
        if (SdkConfig.useSurfaceView) {
            this.surfaceView = new SurfaceView(this.context);
            this.surfaceView.setId(this.baseViewId);
            this.surfaceView.setLayoutParams(lp);
            this.surfaceCallback = new SurfaceHolder.Callback() {

                public void surfaceChanged(SurfaceHolder holder, int format, int width,
                        int height) {
                }

                // The new surface goes to the player, and playback starts at once if play() was
                // already called.
                public void surfaceCreated(SurfaceHolder holder) {
                    NativeVideoView.this.textureSurface = holder.getSurface();
                    NativeVideoView.this.player.setSurface(NativeVideoView.this.textureSurface);
                    NativeVideoView.this.playRequested = true;
                    if (NativeVideoView.this.started) {
                        NativeVideoView.this.startPlayback();
                    }
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                }
                
            };
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceHolder.addCallback(this.surfaceCallback);
            
            return this.surfaceView;
        } else {
            this.videoView = new VideoTextureView(this.context);
            this.videoView.setId(this.baseViewId);
            this.videoView.setLayoutParams(lp);
            this.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                // Same hand-off as the SurfaceView path. The expand animator is also built here,
                // so rotation works only in TextureView mode.
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    NativeVideoView.this.textureSurface = new Surface(surface);
                    NativeVideoView.this.player.setSurface(NativeVideoView.this.textureSurface);
                    NativeVideoView.this.playRequested = true;
                    NativeVideoView.this.createExpandAnimator();
                    if (NativeVideoView.this.started) {
                        NativeVideoView.this.startPlayback();
                    }
                }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                        int height) {
                }

                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }

            });
            
            // Each layout pass feeds the new width to updateLayoutForWidth, so the small or large
            // control layout follows the view's real size.
            this.videoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                public void onLayoutChange(View v, int left, int top, int right,
                        int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    NativeVideoView.this.updateLayoutForWidth(right - left);
                }
                
            });
            
            return this.videoView;
        }
    }

    @Override
    public final int getCurrentPosition() {
        // Returns the last accepted reading kept by updateCurrentPosition, not a live query of the
        // player.
        return this.currentPosition;
    }

    @Override
    public final int getDuration() {
        // Loads the duration lazily from the video asset on the first call. Without a video asset
        // it stays -1 and the lookup is tried again on every call.
        if (this.duration == -1) {
            if (this.ad.hasAsset(AdParamType.VIDEO)) {
                this.duration = (int) ((VideoAsset)this.ad.getAsset(AdParamType.VIDEO)).duration;
                this.durationLoaded = true;
            }
        }
        
        return this.duration;
    }

    @Override
    public void resize(CEAdSize adSize) {
        super.resize(adSize);
        
        // The cover and the overlay get fresh layout params, because the base resize changes the
        // size these params are built from.
        if (this.coverImage != null) {
            RelativeLayout.LayoutParams lp = this.getVideoLayoutParams();
            this.coverImage.setLayoutParams(lp);
        }
        
        if (this.watchAgainBackground != null) {
            RelativeLayout.LayoutParams lp = this.getOverlayLayoutParams();
            this.watchAgainBackground.setLayoutParams(lp);
        }
        
        // With an auto width, the computed adWidth is used, since adSize has no fixed width to
        // offer.
        if (this.adSize.isAutoWidth()) {
            this.updateLayoutForWidth(this.adWidth);
        } else {
            this.updateLayoutForWidth(this.adSize.getWidth());
        }
        
        this.relayout();
    }
    
    // Moves every control that belongs to the given screen mode.
    private void updatePositions(double x, double y, ScreenMode mode) {
        for (PositionProvider provider : this.positionProviders) {
            if (provider.getMode() == mode) {
                provider.setPosition(x, y);
            }
        }
    }
    
    // Checks progress right away once the controller is prepared, otherwise a bit later.
    private void scheduleProgress() {
        // Does nothing unless play() has set started.
        if (this.started) {
            if (this.player.isPrepared(this.sessionId)) {
                this.progressRunnable.run();
                return;
            }
            if (this.handler != null) {
                this.handler.postDelayed(this.progressRunnable, 150L);
            }
        }
    }
    
    private void updateCurrentPosition() {
        if (this.player != null && this.player.isActive(this.sessionId)) {
            int position = this.player.getPosition();
            // Readings outside 0 to duration are dropped. With duration 15000, a reading of 15200
            // is ignored and currentPosition keeps its previous value.
            if (position >= 0 && position <= this.duration) {
                this.currentPosition = position;
            }
        }
    }
    
    /**
     * Targets the inline video view with the screen size as the expanded size. isReady ties
     * animations to the shown flag.
     */
    private void createExpandAnimator() {
        this.expandAnimator = new ExpandAnimator(this.context, this.videoView,
                this.displayManager.getSize(LayoutKey.SCREEN_W), this.displayManager.getSize(LayoutKey.SCREEN_H));
        this.expandAnimator.delegate = new ExpandAnimator.Delegate() {

            public boolean isReady() {
                return NativeVideoView.this.shown;
            }

            // Builds the rotated copy at the target's screen location and size. It holds a new
            // VideoTextureView whose surface becomes pendingSurface, plus a full-screen set of
            // controls, and is added to the given parent.
            public View createCloneView(ViewGroup parent, View target, AnimatorPoint location) {
                RelativeLayout layout = new RelativeLayout(NativeVideoView.this.context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(target.getWidth(), target.getHeight());
                lp.leftMargin = location.x;
                lp.topMargin = location.y;
                layout.setLayoutParams(lp);
                
                VideoTextureView clone = new VideoTextureView(NativeVideoView.this.context);
                clone.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        NativeVideoView.this.pendingSurface = new Surface(surface);
                        NativeVideoView.this.surfaceAvailable = true;
                    }

                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return true;
                    }

                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                            int height) {
                    }

                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }

                });
                layout.addView(clone, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                
                NativeVideoView.this.container = layout;
                // This call replaces the control fields with the full-screen set, so later
                // visibility changes act on the copy's controls.
                NativeVideoView.this.layoutControls(layout, true);
                parent.addView(layout);
                return layout;
            }
        };
    }
    
}
