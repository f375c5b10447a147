/*
 * Runs a video card ad: it builds the video surface, cover image, mute icon, countdown, audio wave
 * and watch-again overlay, then drives one player session through play, stop, end and replay.
 * onLayoutCreated creates the views into fields and registers the tick listeners. play() marks the
 * card started and runs playRunnable once a surface exists. playRunnable either resumes a prepared
 * session or releases it and prepares a new one with the listeners declared here. startListener
 * and progressUpdater poll until frames are drawing, then showControls starts positionUpdater,
 * which feeds the position to every tick listener; stop and hideControls undo this and bring the
 * cover back. The state these share is started, surfaceReady, surfaceBound, autoPlayPending,
 * replaying, sessionId and currentPosition, and player callbacks post their work to handler before
 * touching views.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.VideoPositionListener;
import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.MediaEventListener;
import com.elderix.sdk.cache.MediaProgressListener;
import com.elderix.sdk.cache.MediaStateListener;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.ViewUtils;
import com.elderix.sdk.layout.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.EndCardView;
import com.elderix.sdk.ui.listener.ControlsListener;
import com.elderix.sdk.ui.listener.VideoProgressListener;
import com.elderix.sdk.ui.view.ImageOverlayView;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.carousel.AudioWaveConfig;
import com.elderix.sdk.ui.view.carousel.CarouselView;
import com.elderix.sdk.ui.view.countdown.CountdownText;
import com.elderix.sdk.ui.view.countdown.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Abstract base that takes player, handler, controls, assets, sessionId and the layout values from
 * CardTemplate. onLayoutCreated builds most views into fields without adding them to adView, so
 * placing them is left to other code.
 */
public abstract class CardVideoPlayer extends CardTemplate {
    protected VideoTextureView textureView = null;
    /**
     * Comes either from the TextureView's SurfaceTexture or from the SurfaceHolder. It stays null
     * until one of them reports a surface, and playRunnable returns early in texture mode while it
     * is null.
     */
    protected Surface surface = null;
    protected ImageView coverImage = null;
    protected CarouselView audioWaveView = null;
    protected TickListener adControls = null;
    protected CountdownText countdownView2 = null;
    protected ImageOverlayView wifiTag = null;
    /**
     * Holds the app key from AdApi. hasCountdown only checks that it is not blank.
     */
    protected String adUrl = null;
    protected ImageView sponsorOverlay = null;
    protected ImageButton watchAgainButton = null;
    protected ImageOverlayView audioToggle = null;
    protected ProgressBar progressBar = null;
    protected EndCardView playbackProgress = null;

    /**
     * Set true when a surface becomes available and cleared when the texture is destroyed. In
     * texture mode play() defers playVideo until it is true.
     */
    protected boolean surfaceReady = false;
    protected boolean paused = false;
    protected boolean showingControls = false;
    /**
     * True from a successful play() until stop(). It gates progress polling, and it lets the
     * surface callbacks restart playback as soon as a surface arrives.
     */
    protected boolean started = false;
    protected RelativeLayout layoutContainer = null;
    /**
     * Playback position in milliseconds. positionUpdater records it, it is passed to prepare as
     * the start point, and reload or end of video reset it to 0.
     */
    protected int currentPosition = 0;

    protected boolean countdownAtTop = true;
    /**
     * Set by stop(). When it is true and the session is still prepared, playRunnable resumes that
     * session instead of preparing a new one.
     */
    boolean autoPlayPending = false;
    /**
     * Set when playback ends without auto repeat. It makes stop() skip capturing the last frame
     * and makes hideControls show the watch-again overlay.
     */
    protected boolean replaying = false;
    /**
     * Defaults to true and is forced false in surface-view mode. setParams or setAutoRepeat can
     * change it, and it is passed to every prepare call.
     */
    protected boolean autoRepeat = true;

    /**
     * Set by getDuration when it fills videoDuration from the asset. It forces progressUpdater to
     * read the duration from the player once more.
     */
    boolean durationKnown = false;

    /**
     * -1 means unknown. positionUpdater accepts no position while it is -1, because no position
     * can be both 0 or more and -1 or less.
     */
    protected int videoDuration = -1;

    /**
     * Records whether the player's audio was off when the video ended. The watch-again tap and the
     * small-screen overlay tap unmute when it is set.
     */
    boolean audioWasMuted = false;

    /**
     * True once frames are reaching the screen for the active session. progressUpdater waits for
     * it in texture mode, so the cover stays up until the video actually draws.
     */
    boolean surfaceBound = false;
    private SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    /**
     * Sets up the tick list and the app key, wires the reload and progress relays, and turns auto
     * repeat off when surface views are configured.
     */
    public CardVideoPlayer(Context context, AdFormat af, Ad2 adInfo, TemplateListener templateListener) {
        super(context, af, adInfo, templateListener);

        this.tickListeners = new ArrayList<TickListener>();

        adUrl = AdApi.getInstance(this.context).getAppKey();

        // On reload, the prepared session is released and a fresh session id is taken, so the next
        // play prepares from the start instead of resuming.
        controls.setListener(new ControlsListener() {
            public final void onReload() {
                if (player != null && player.isPrepared(sessionId)) {
                    player.release(sessionId);
                }

                // With a new id, playRunnable's isPrepared check no longer matches the old
                // session, which forces a full prepare.
                sessionId = createSessionId(ad, assets);

                currentPosition = 0;

                // Cleared so progressUpdater waits again for the first frame before it hides the
                // cover.
                surfaceBound = false;

                if (coverImage != null) {
                    // The destroyed check keeps a reload that arrives after destroy from binding
                    // an image into a torn-down view.
                    if (!destroyed) {
                        bindImage(AdParamType.COVER, coverImage);
                    }
                }
            }
        });

        // Relays each playback milestone to the template listener, and only when one is set. The
        // listener method each callback calls is fixed here, so changing a pairing changes what
        // the listener reports.
        this.setProgressListener(new VideoProgressListener() {

            public final void onStart() {
                if (listener != null) {
                    listener.onSkip();
                }
            }

            public final void onFirstQuartile() {
                if (listener != null) {
                    listener.onFirstQuartile();
                }
            }

            public final void onMidpoint() {
                if (listener != null) {
                    listener.onThirdQuartile();
                }
            }

            public final void onThirdQuartile() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            public final void onComplete() {
                if (listener != null) {
                    listener.onReplay();
                }
            }

            public final void onRewind() {
                if (listener != null) {
                    listener.onExit();
                }
            }

            public final void onPause() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            public final void onResume() {
                if (listener != null) {
                    listener.onHide();
                }
            }

            public final void onSkip() {
                if (listener != null) {
                    listener.onMute();
                }
            }

            public void onUrlsReceived(List<String> eventLogUrls) {
                if (listener != null) {
                    listener.onUrlsReceived(eventLogUrls);
                }
            }
        });

        // With surface views the video never loops; its end goes through the replaying and
        // watch-again path.
        if (SdkConfig.useSurfaceView) {
            autoRepeat = false;
        }
    }

    /**
     * True only when the app key is non-blank and the wifi tag is not hidden. It decides whether
     * the wifi tag is added and whether the countdown sits left beside the wave or at the top
     * right.
     */
    protected final boolean hasCountdown() {
        return !StringUtil.isBlank(adUrl) && !wifiTagHidden;
    }

    /**
     * Creates the player area, the cover, the optional overlays and the end card, then registers
     * the tick listeners. Compact cards skip the audio wave and the horn icon.
     */
    @Override
    protected void onLayoutCreated(RelativeLayout adView) {
        super.onLayoutCreated(adView);

        adView.setEnabled(true);

        layoutContainer = createVideoContainer();
        coverImage = applyPadding();

        if (!compact) {
            audioWaveView = createAudioWave();
        }

        if (!compact) {
            // The horn is a square whose side is CARD_VIDEO_HORN_SIZE, pinned to the top-left
            // corner.
            int h = this.displayManager.get(LayoutKey.CARD_VIDEO_HORN_SIZE);

            RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(h, h);
            plp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            plp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            ImageOverlayView hornView = new ImageOverlayView(context, h, h, ScreenMode.NORMAL);
            hornView.setId(101);
            hornView.setLayoutParams(plp);
            // The horn icon matches muted at build time; mute and unmute swap it
            // later.
            hornView.setBackgroundDrawable(ResourceUtils.getDrawable(muted ? "stream_audio_off.png" : "stream_audio_on.png"));
            hornView.setOnTouchListener(this.touchListener);
            audioToggle = hornView;
        }

        if (!countdownHidden) {
            countdownView2 = createCountdownView();
            // fullSize decides the countdown's expanded state; onWidthChanged refreshes it later.
            countdownView2.setExpanded(fullSize);
        }

        if (!labelHidden) {
            // The label is created with a height of 0.
            int h = 0;
            adLabel = createLabel(false, h);
        }

        if (!sponsorHidden) {
            sponsorIcon = createSponsorIcon(this.displayManager.get(LayoutKey.AD_SPONSOR_ICON_W),
                    this.displayManager.get(LayoutKey.AD_SPONSOR_ICON_H),
                    this.displayManager.get(LayoutKey.AD_SPONSOR_ICON_MG),
                    false,
                    0,
                    false);
        }

        // The overlay and the button are only created here, so turning auto repeat off after
        // layout leaves both fields null.
        if (!autoRepeat) {
            sponsorOverlay = createSponsorOverlay();
            watchAgainButton = createWatchAgainButton();
        }

        // playbackProgress is the end card built from the assets; it also receives ticks and
        // duration updates.
        playbackProgress = EndCardView.create(assets, listener);

        // The order of this array is the order in which onProgress and onComplete reach the
        // listeners. Null entries, such as views skipped on compact cards, are dropped by
        // registerListeners.
        this.registerListeners(new TickListener[] {
                this.audioWaveView,
                this.countdownView2,
                this.controls,
                this.playbackProgress,
                this.skipCountdown
        });
    }

    /**
     * The wifi tag is added only when hasCountdown is true; the countdown view is handed to
     * ViewUtils in either case.
     */
    protected final void addCountdownViews(RelativeLayout adView) {
        if (hasCountdown()) {
            this.addWifiTag(adView);
        }

        ViewUtils.addViews(adView, new View[] {this.countdownView2});
    }

    /**
     * The wifi tag is right-aligned and uses the countdown's top margin and right margin, so it
     * lines up with a right-aligned countdown. It is drawn at 0.8 alpha.
     */
    protected final void addWifiTag(RelativeLayout adView) {
        int w = this.displayManager.get(LayoutKey.M_TAG_W);
        int h = this.displayManager.get(LayoutKey.MQ_TAG_H);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = this.displayManager.get(LayoutKey.CARD_V_COUNTDOWN_T_MG);
        lp.rightMargin = this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        this.wifiTag = createWifiTag(w, h, lp);
        this.wifiTag.setBackgroundDrawable(ResourceUtils.getDrawable("wifi_tag.png"));
        this.wifiTag.setAlpha(0.8f);
        adView.addView(this.wifiTag);

    }

    /**
     * Returns false while the watch-again button is visible, so only that button or the
     * small-screen overlay restarts an ended video. In texture mode without a surface it returns
     * true but defers the start; onSurfaceTextureAvailable then calls playVideo because started is
     * already set.
     */
    @Override
    public boolean play() {
        if (watchAgainButton != null) {
            if (watchAgainButton.getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        if (!super.play()) {
            return false;
        }

        started = true;
        // A new play is never a replay, so stop() will capture the last frame again.
        replaying = false;

        if (this.player.usesTexture()) {
            // the surface isn't ready yet.
            if (!surfaceReady) {
                return true;
            }
        }

        // Reached when a surface exists or the player does not draw into a texture; playRunnable
        // decides between resuming and preparing.
        this.playVideo();

        return true;
    }

    @Override
    public final boolean stop() {
        // Nothing is changed when super.stop() refuses.
        if (!super.stop()) {
            return false;
        }

        // mute also sets muted, so the next start is muted until unmute is called.
        mute();

        // Pending start and progress posts are removed so they cannot re-show controls after the
        // stop.
        if (handler != null) {
            handler.removeCallbacks(playRunnable);
            handler.removeCallbacks(progressUpdater);
        }

        if (started) {
            Logger.log("CARD_VIDEO_PLAYER", "stop video");

            if (player != null) {
                if (player.isPrepared(sessionId)) {
                    player.stop(sessionId);

                    // On a normal stop, the last rendered frame becomes the cover, so a paused
                    // card shows where it stopped. If no usable bitmap comes back, the asset cover
                    // is bound instead. On a replay stop this is skipped, because the position
                    // listener has already rebound the asset cover.
                    if (!replaying) {
                        if (coverImage != null) {
                            if (textureView != null) {
                                Bitmap bitmap = textureView.getFrame();
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // The LATEST tag marks the cover as holding a captured frame;
                                    // releaseCover resets it to NONE.
                                    coverImage.setTag(CoverTag.LATEST);
                                    coverImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                } else {
                                    bindImage(AdParamType.COVER, coverImage);
                                }

                                showCover();
                            }
                        }
                    }
                }
            }

            if (controls != null) {
                controls.hide();
            }

            // player.stop keeps the session prepared, so the next play can resume it through
            // playRunnable's fast path.
            autoPlayPending = true;

            if (textureView != null) {
                textureView.active = false;
            }

            hideControls();
        }

        // Cleared even when the card was not started, so progressUpdater and the surface callbacks
        // stay idle.
        started = false;

        return true;
    }

    /**
     * Plain concatenation with no separator added: a base of "media/" and a url of "clip.mp4" give
     * "media/clip.mp4".
     */
    protected String buildVideoUrl(VideoAsset videoAsset) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        return configManager.mediaBaseUrl + videoAsset.url;
    }

    /**
     * destroyed is set first so callbacks already posted skip bindImage. The surface callback is
     * removed so a late surfaceCreated cannot call playVideo. The player session is released
     * before super.destroy().
     */
    @Override
    public void destroy() {
        destroyed = true;

        releaseCover();

        if (textureView != null) {
            textureView.release();
        }

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        if (SdkConfig.useSurfaceView) {
            if (surface != null) {
                surface.release();
            }
        }

        // After this, any later prepare from playRunnable would receive a null error listener.
        this.eventListener = null;

        if (player != null) {
            player.release(sessionId);
        }

        // super.destroy() runs last, after the player session is released.
        super.destroy();
    }

    /**
     * Only VIDEO_AUTO_REPEAT is read. A non-Boolean value throws ClassCastException and a null
     * value throws on unboxing; both are caught and logged, leaving autoRepeat unchanged.
     */
    @Override
    public final void setParams(Map<String, Object> params) {
        super.setParams(params);

        if (params != null) {
            Set<String> keys = params.keySet();

            for (String key : keys) {
                try {
                    if (key.equals("VIDEO_AUTO_REPEAT")) {
                        autoRepeat = (Boolean)params.get(key);
                    }
                }
                catch (Throwable t) {
                    Logger.log(t);
                }
            }
        }
    }

    protected final boolean isAutoRepeat() {
        return autoRepeat;
    }

    /**
     * Starts or resumes video. If the session is prepared and a resume is pending, it applies
     * mute, binds the surface, plays and returns. In every other case that gets past the guards
     * (nothing pending, session not prepared, texture view missing, or texture not yet available),
     * it falls through to release any active session and prepare a new one at currentPosition.
     */
    protected Runnable playRunnable = new Runnable() {
        public final void run()
        {
            try
            {
                if (player == null) {
                    return;
                }

                // In texture mode without a surface, nothing happens now;
                // onSurfaceTextureAvailable calls back in once the surface exists.
                if (player.usesTexture()) {
                    if (surface == null) {
                        return;
                    }
                }

                if (player.isPrepared(sessionId)) {
                    if (autoPlayPending) {
                        // Without a texture view the pending resume is dropped and a fresh prepare
                        // follows below.
                        if (player.usesTexture() && textureView == null) {
                            autoPlayPending = false;
                        }
                        else if (player.usesTexture() && !textureView.isAvailable()) {
                            // do nothing
                        }
                        else {
                            // Mute is applied before play, so a card muted while stopped resumes
                            // muted.
                            player.setMuted(muted);

                            if (player.usesTexture()) {
                                player.setSurface(surface);
                            }

                            player.play(sessionId);

                            autoPlayPending = false;

                            // Progress polling starts only for a started card. In texture mode it
                            // runs at once and then re-posts itself every 33 ms until frames
                            // arrive; otherwise the first check is delayed by 150 ms.
                            if (started) {
                                if (player.usesTexture()) {
                                    progressUpdater.run();
                                }
                                else {
                                    if (handler != null) {
                                        handler.postDelayed(progressUpdater, 150);
                                    }
                                }
                            }

                            if (controls != null) {
                                controls.onPlay();
                            }

                            return;
                        }
                    }
                }
                else {
                    // A pending resume cannot apply to a session that is no longer prepared.
                    autoPlayPending = false;
                }

                // Any still-active session is released first, so only one session is live for this
                // card.
                if (player.isActive(sessionId)) {
                    player.release(sessionId);
                }

                VideoAsset videoAsset = (VideoAsset)assets.get(AdParamType.VIDEO);

                // Whenever the player calls this, the card is reset to its start on the handler's
                // thread; the milliseconds argument is not read. Without auto repeat this also
                // marks replaying, takes a new session id and stops, which leads hideControls to
                // show the watch-again overlay.
                VideoPositionListener positionListener = new VideoPositionListener() {
                    @Override
                    public final void onPosition(int milliseconds) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                public final void run() {
                                    try {
                                        currentPosition = 0;

                                        if (coverImage != null) {
                                            surfaceBound = false;

                                            if (!destroyed) {
                                                bindImage(AdParamType.COVER, coverImage);
                                            }
                                        }

                                        if (!isAutoRepeat()) {
                                            // Read before stop(), because stop() calls mute() and
                                            // so changes the audio state.
                                            audioWasMuted = !player.isAudioEnabled();

                                            replaying = true;

                                            // A fresh id means the next play prepares from the
                                            // beginning instead of resuming the finished session.
                                            sessionId = createSessionId(ad, assets);

                                            stop();
                                        }

                                        if (controls != null) {
                                            controls.reset();

                                            // When the video loops, controls and the end card are
                                            // shown again for the next pass.
                                            if (isAutoRepeat()) {
                                                controls.show();
                                            }
                                        }


                                        if (playbackProgress != null) {
                                            playbackProgress.reset();

                                            if (isAutoRepeat()) {
                                                playbackProgress.show();
                                            }
                                        }

                                        // The skip countdown is restarted from 0 unless its label
                                        // already equals the fixed text compared here.
                                        if (skipCountdown != null) {
                                            if (!skipCountdown.label.equals("Skip Ad \u226b")) {
                                                skipCountdown.startTime = 0L;
                                                skipCountdown.refresh();
                                                skipCountdown.invalidate();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                }
                            });
                        }
                    }
                };

                // Surface-view mode hands the player the holder and texture mode hands it the
                // Surface. Volume is 0 when muted and 1 otherwise, and the start point is
                // currentPosition.
                if (SdkConfig.useSurfaceView) {
                    player.prepare(
                            controls,
                            sessionId,
                            surfaceHolder,
                            muted ? 0.0f : 1.0f,
                            buildVideoUrl(videoAsset),
                            isAutoRepeat(),
                            currentPosition,
                            startListener,
                            stateListener,
                            eventListener,
                            positionListener);
                }
                else {
                    player.prepare(
                            controls,
                            sessionId,
                            surface,
                            muted ? 0.0f : 1.0f,
                            buildVideoUrl(videoAsset),
                            isAutoRepeat(),
                            currentPosition,
                            startListener,
                            stateListener,
                            eventListener,
                            positionListener);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    /**
     * Runs playRunnable directly on the caller's thread, not through the handler.
     */
    protected final void playVideo() {
        Logger.log("CARD_VIDEO_PLAYER", "play video");
        playRunnable.run();
    }

    /**
     * When playback starts, progress polling is scheduled the same way as on the resume path in
     * playRunnable, and only while started is true.
     */
    MediaEventListener startListener = new MediaEventListener() {
        public final void onStart(AdEvent adEvent)
        {
            if (handler != null) {
                handler.post(new Runnable() {
                    public final void run()
                    {
                        try {
                            if (started) {
                                if (player.usesTexture()) {
                                    progressUpdater.run();
                                }
                                else {
                                    if (handler != null) {
                                        handler.postDelayed(progressUpdater, 150);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * A stop reported by the player hides the controls on the handler's thread.
     */
    MediaStateListener stateListener = new MediaStateListener() {
        public final void onStop(AdEvent event) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        try {
                            hideControls();
                        }
                        catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Player errors go to onPlaybackError, and its result is returned to the player.
     */
    MediaProgressListener eventListener = new MediaProgressListener() {
        public final boolean onError(AdEvent event, JSONObject error) {
            return CardVideoPlayer.this.onPlaybackError(event, error);
        }
    };

    /**
     * Polls until the session is active and drawing, then calls showControls once and stops
     * rescheduling itself. It stops the card if the session is no longer prepared. The duration is
     * refreshed when unknown or marked by getDuration: an asset value of 30000 sets durationKnown,
     * a player value of 29870 then replaces it and clears the flag, and an overrideDuration of
     * 15000 makes the countdown use 15000 while the end card uses 29870.
     */
    Runnable progressUpdater = new Runnable() {

        public final void run() {
            try {
                if (player == null || handler == null || started == false)
                    return;

                if (!player.isPrepared(sessionId)) {
                    stop();
                    return;
                }

                if (player.isActive(sessionId)) {
                    if (videoDuration == -1 || durationKnown) {
                        durationKnown = false;

                        int duration = player.getDuration();

                        // A duration of 0 or less is ignored, keeping the previous value and
                        // leaving the flag as it was.
                        if (duration > 0) {
                            videoDuration = duration;

                            if (countdownView2 != null) {
                                if (overrideDuration > 0) {
                                    countdownView2.durationMs = (int)overrideDuration;
                                }
                                else {
                                    countdownView2.durationMs = videoDuration;
                                }
                            }

                            if (playbackProgress != null) {
                                playbackProgress.duration = videoDuration;
                            }
                        }
                    }

                    // In texture mode the controls wait for surfaceBound, so the cover is not
                    // hidden over a blank texture.
                    if (!player.usesTexture() || surfaceBound) {
                        showControls();
                        return;
                    }
                }

                // Reached while the session is not active or no frame has been drawn yet; the
                // check repeats about every 33 ms.
                handler.postDelayed(progressUpdater, 33);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    /**
     * Runs about every 15 ms from showControls until hideControls removes it, and stops the card
     * if the session is no longer prepared. It forwards currentPosition to every tick listener on
     * each run, even when no new position was accepted.
     */
    protected Runnable positionUpdater = new Runnable() {
        public final void run() {
            try {
                if (player == null || !player.isPrepared(sessionId)) {
                    stop();
                    return;
                }

                if (player.isActive(sessionId)) {
                    int pos = player.getPosition();

                    // Only positions inside 0 to videoDuration are kept. With a duration of 20000,
                    // a reading of 20500 is dropped and the last good value stays.
                    if (pos >= 0 && pos <= videoDuration) {
                        currentPosition = pos;
                    }
                }

                if (controls != null) {
                    if (player.isActive(sessionId)) {
                        // hintShown is set once the active session plays without audio, and only
                        // if it was not already set.
                        if (!controls.hintShown) {
                            if (!player.isAudioEnabled()) {
                                controls.hintShown = true;
                            }
                        }
                    }
                }

                for (TickListener tl : tickListeners) {
                    tl.onProgress(currentPosition);
                }

                if (handler != null) {
                    handler.postDelayed(positionUpdater, 15);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    /**
     * Switches from cover to live video: it starts the position loop, shows the overlays, hides
     * the cover and watch-again views and frees the captured cover frame. updateSmallScreen runs
     * last so that small cards hide again what was just made visible.
     */
    protected void showControls() {
        showingControls = true;

        if (handler != null) {
            handler.post(positionUpdater);
        }

        if (countdownView2 != null) {
            countdownView2.setVisibility(View.VISIBLE);
        }

        if (audioWaveView != null) {
            audioWaveView.setVisibility(View.VISIBLE);
        }

        if (playbackProgress != null) {
            playbackProgress.show();
        }

        if (controls != null) {
            controls.show();

            if (muted) {
                controls.showMuted();
            }
            else {
                controls.showUnmuted();
            }
        }

        ViewUtils.setVisibility(View.GONE, new View[] {
                coverImage
        });
        ViewUtils.setVisibility(View.VISIBLE, new View[] {
                layoutContainer,
                audioToggle,
                audioWaveView,
                countdownView2,
                wifiTag,
                progressBar,
                adLabel,
                sponsorIcon
        });

        // Clears the end-of-video overlay left by an earlier replay.
        this.hideWatchAgain();

        releaseCover();

        if (textureView != null) {
            textureView.active = true;
        }

        // Reads rootLayout's width, so rootLayout must exist when controls are shown.
        updateSmallScreen(rootLayout.getWidth());
    }

    /**
     * Ends the live state: each tick listener gets onComplete, both polling loops are removed, and
     * the countdown and wave are hidden. What is shown next depends on the replay state, the
     * player and the view mode below.
     */
    protected void hideControls() {
        showingControls = false;

        if (tickListeners != null) {
            for (TickListener tl: tickListeners) {
                tl.onComplete();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacks(positionUpdater);
        }

        if (countdownView2 != null) {
            countdownView2.setVisibility(View.GONE);
        }

        if (audioWaveView != null) {
            audioWaveView.setVisibility(View.GONE);
        }

        // At the end of a non-looping video, the cover and the dim overlay are shown. The
        // watch-again button appears only when the card is at least half the screen width: a 500
        // px card on a 1080 px screen gives about 0.46, so only the overlay shows, and
        // updateSmallScreen makes it tappable on small cards.
        if (replaying) {
            if (!autoRepeat) {
                showCover();

                float scale = (float)rootLayout.getWidth() / (float)(this.displayManager.getScreenWidth());
                if (scale < 0.5f) {
                    ViewUtils.setVisibility(View.VISIBLE, new View[] {
                            sponsorOverlay
                    });
                }
                else {
                    ViewUtils.setVisibility(View.VISIBLE, new View[] {
                            sponsorOverlay,
                            watchAgainButton
                    });
                }

                return;
            }
        }

        // Without a player the cover is always shown.
        if (this.player == null) {
            showCover();
            return;
        }

        // In texture mode the cover returns only when the session is gone; a prepared session
        // keeps its last frame on screen.
        if (this.player.usesTexture()) {
            if (!this.player.isPrepared(sessionId)) {
                showCover();
                return;
            }
        }

        // In surface-view mode the cover always returns, because the surface holds no frame the
        // card could keep.
        if (SdkConfig.useSurfaceView) {
            showCover();
            return;
        }
    }

    /**
     * Hides the controls on the handler's thread only when they are showing. It always returns
     * true to the player.
     */
    protected boolean onPlaybackError(AdEvent event, JSONObject error) {
        Logger.log("CARD_VIDEO_PLAYER", "onError, %s", error.toString());

        if (showingControls) {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public final void run() {
                        try {
                            hideControls();
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });
            }
        }

        return true;
    }

    /**
     * Takes effect at the next prepare and the next end of video. The watch-again views exist only
     * if auto repeat was off when the layout was created.
     */
    @Override
    public final void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    /**
     * Exact inverse of the visibility changes in showControls: the cover becomes visible and the
     * live-video views are hidden.
     */
    public final void showCover() {
        ViewUtils.setVisibility(View.VISIBLE, new View[] {
                this.coverImage
        });
        ViewUtils.setVisibility(View.GONE, new View[] {
                this.layoutContainer,
                this.audioToggle,
                this.audioWaveView,
                this.countdownView2,
                this.wifiTag,
                this.progressBar,
                this.adLabel,
                this.sponsorIcon
        });
    }

    /**
     * Hides the dim overlay and the watch-again button together.
     */
    protected final void hideWatchAgain() {
        ViewUtils.setVisibility(View.GONE, new View[] {
                this.sponsorOverlay,
                this.watchAgainButton
        });
    }

    /**
     * Updates the flag, the wave images and the horn icon every time. The player and the controls'
     * mute display are touched only for an active session.
     */
    @Override
    public void mute() {
        this.muted = true;

        if (audioWaveView != null) {
            audioWaveView.refreshMiddleImages();
        }

        if (this.audioToggle != null) {
            this.audioToggle.setBackgroundDrawable(ResourceUtils.getDrawable("stream_audio_off.png"));
        }

        // Only an active session is muted directly. Otherwise muted takes effect at the next
        // prepare or resume.
        if (this.player != null) {
            if (this.player.isActive(sessionId)) {
                this.player.setMuted(this.muted);

                if (this.controls != null) {
                    this.controls.showMuted();
                }
            }
        }
    }

    /**
     * Mirror of mute(): the flag, the wave images and the horn icon are updated, and the player
     * only for an active session.
     */
    @Override
    public void unmute() {
        this.muted = false;

        if (audioWaveView != null) {
            audioWaveView.refreshPrimaryImages();
        }

        if (this.audioToggle != null) {
            this.audioToggle.setBackgroundDrawable(ResourceUtils.getDrawable("stream_audio_on.png"));
        }

        if (this.player != null) {
            if (this.player.isActive(sessionId)) {
                this.player.setMuted(this.muted);

                if (this.controls != null) {
                    this.controls.showUnmuted();
                }
            }
        }
    }

    @Override
    public final boolean isMuted() {
        return this.muted;
    }

    /**
     * The video area uses the content width and the video's scaled height, centred, with the
     * border size as top margin.
     */
    protected final RelativeLayout.LayoutParams createVideoLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                contentWidth,
                getScaledHeight(AdParamType.VIDEO));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin = this.borderSize;
        return lp;
    }

    @Override
    protected RelativeLayout.LayoutParams getVideoLayoutParams() {
        return createVideoLayoutParams();
    }

    /**
     * The top margin is half the space left in the video area: a video height of 400 and a button
     * height of 100 give (400 - 100) / 2 = 150.
     */
    private RelativeLayout.LayoutParams createWatchAgainLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                this.displayManager.get(LayoutKey.WATCH_AGAIN_WIDTH),
                this.displayManager.get(LayoutKey.WATCH_AGAIN_HEIGHT));

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin = (getScaledHeight(AdParamType.VIDEO) - this.displayManager.get(LayoutKey.WATCH_AGAIN_HEIGHT)) / 2;

        return lp;
    }

    /**
     * Same size as the container, but without the border margin, so the video fills its container.
     */
    protected final RelativeLayout.LayoutParams createTextureLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                contentWidth,
                getScaledHeight(AdParamType.VIDEO));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    /**
     * The container always gets containerId, which the cover aligns to. The texture view is used
     * only when the player draws into a texture, so it may be null otherwise.
     */
    protected RelativeLayout createTextureContainer(VideoTextureView textureView) {
        RelativeLayout panel = new RelativeLayout(context);
        panel.setLayoutParams(createVideoLayoutParams());
        panel.setId(containerId);

        if (player != null) {
            if (player.usesTexture()) {
                // The fixed id 200 is shared with the surface-view path.
                textureView.setId(200);
                textureView.setLayoutParams(createTextureLayoutParams());
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    // The first frame drawn for the active session sets surfaceBound, which lets
                    // progressUpdater show the controls.
                    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        if (!surfaceBound) {
                            if (player.isActive(sessionId)) {
                                surfaceBound = true;
                            }
                        }
                    }

                    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    // Returning false leaves releasing the SurfaceTexture to the app rather than
                    // the TextureView. surfaceReady is cleared so play() waits for a new surface.
                    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        surfaceBound = false;
                        surfaceReady = false;
                        Logger.info(CardVideoPlayer.this + " onSurfaceTextureDestroyed ");
                        return false;
                    }

                    // Wraps the new texture in a Surface and, if play was requested before the
                    // surface existed, starts playback now. surfaceBound stays false until the
                    // first frame arrives.
                    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        surfaceBound = false;

                        Logger.info(CardVideoPlayer.this + " onSurfaceTextureAvailable");

                        CardVideoPlayer.this.surface = new Surface(surface);
                        surfaceReady = true;

                        // if the player was waiting for this surface to start,
                        // resume it now
                        if (started) {
                            CardVideoPlayer.this.playVideo();
                        }
                    }
                });

                textureView.setOnTouchListener(CardVideoPlayer.this.getTouchListener());

                panel.addView(textureView);
            }
        }

        return panel;
    }

    /**
     * Creates a SurfaceView panel. SurfaceView gives no per-frame callback, so surfaceCreated sets
     * surfaceReady and surfaceBound together.
     */
    private RelativeLayout createSurfaceContainer(SurfaceView surfaceView) {
        RelativeLayout panel = new RelativeLayout(context);
        panel.setLayoutParams(createVideoLayoutParams());
        panel.setId(containerId);

        surfaceView.setId(200);
        surfaceView.setLayoutParams(createTextureLayoutParams());
        surfaceCallback = new SurfaceHolder.Callback() {
            public final void surfaceDestroyed(SurfaceHolder holder) {
                // The surface is released and nulled, so playRunnable must wait for surfaceCreated
                // before binding again.
                CardVideoPlayer.this.surface.release();
                surface = null;
                surfaceBound = false;
                Logger.info(CardVideoPlayer.this + " surfaceDestroyed ");
            }

            public final void surfaceCreated(SurfaceHolder holder) {
                CardVideoPlayer.this.surface = holder.getSurface();
                surfaceReady = true;
                surfaceBound = true;

                Logger.info(CardVideoPlayer.this + " surfaceCreated");

                if (started) {
                    playVideo();
                }
            }

            public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        };
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(getTouchListener());
        panel.addView(surfaceView);

        return panel;
    }

    /**
     * Surface-view mode ignores the player type. In texture mode, player must be non-null here,
     * and a texture view is created only when the player uses one.
     */
    protected final RelativeLayout createVideoContainer() {
        if (SdkConfig.useSurfaceView) {
            surfaceView = new SurfaceView(context);
            return createSurfaceContainer(surfaceView);
        }

        if (player.usesTexture()) {
            textureView = new VideoTextureView(context);
        }

        return createTextureContainer(textureView);
    }

    /**
     * The cover uses the cover's own scaled height, aligned to the top of the video container and
     * centred horizontally.
     */
    protected final RelativeLayout.LayoutParams createCoverLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                contentWidth,
                this.getScaledHeight(AdParamType.COVER));
        lp.addRule(RelativeLayout.ALIGN_TOP, containerId);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return lp;
    }

    /**
     * Creates the cover image only when a COVER asset exists and returns null otherwise, so every
     * later use of coverImage checks for null. It has a white background and is stretched with
     * FIT_XY.
     */
    protected ImageView applyPadding() {
        ImageView coverImage = null;

        // create the cover image shown in place of the video
        if (assets.has(AdParamType.COVER)) {
            RelativeLayout.LayoutParams plp = createCoverLayoutParams();

            coverImage = new ImageView(context);
            coverImage.setBackgroundColor(Color.WHITE);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            coverImage.setLayoutParams(plp);

            bindImage(AdParamType.COVER, coverImage);
        }

        return coverImage;
    }

    /**
     * A black overlay at alpha 128 of 255, roughly half opacity. It starts hidden and
     * non-clickable; updateSmallScreen enables taps on small cards.
     */
    protected final ImageView createSponsorOverlay() {
        ImageView overlay = new ImageView(context);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.setLayoutParams(getOverlayLayoutParams());
        overlay.getBackground().setAlpha(128);
        overlay.setVisibility(View.GONE);
        overlay.setEnabled(false);
        overlay.setClickable(false);

        return overlay;
    }

    /**
     * A tap notifies the controls, restores audio if it was off at the end, and hides the overlay
     * before play(). play() refuses while the button is still visible, so that order matters.
     */
    protected final ImageButton createWatchAgainButton() {
        ImageButton button = new ImageButton(context);
        button.setLayoutParams(createWatchAgainLayoutParams());
        button.setVisibility(View.GONE);
        button.setBackgroundDrawable(ResourceUtils.getDrawable("btn_watch_again.png"));

        button.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                if (controls != null) {
                    controls.onTap();
                }

                if (audioWasMuted) {
                    audioWasMuted = false;
                    unmute();
                }

                hideWatchAgain();
                play();
            }
        });

        return button;
    }

    /**
     * The wave is pinned to the top-left corner by its margins. Its total width is four bars minus
     * three inner margins, as the code computes it: bars of 10 and margins of 2 give 40 - 6 = 34.
     */
    protected CarouselView createAudioWave() {
        AudioWaveConfig config = new AudioWaveConfig() {

            @Override
            public int getTotalWidth() {
                return this.getBarWidth() * 4 - this.getInnerMargin() * 3;
            }

            @Override
            public int getHeight() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getMarginLeft() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
            }

            @Override
            public int getMarginTop() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getMinBarHeight() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getMaxBarHeight() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public int getBarWidth() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getShadowSize() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getInnerMargin() {
                return displayManager.get(LayoutKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
            }

            @Override
            public Drawable getShadowTopDrawable() {
                return ResourceUtils.getDrawable("stream_eq_shadow_top.png");
            }

            @Override
            public Drawable getShadowBottomDrawable() {
                return ResourceUtils.getDrawable("stream_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getOnDrawable() {
                return ResourceUtils.getDrawable("stream_eq_on.png");
            }

            @Override
            public Drawable getOffDrawable() {
                return ResourceUtils.getDrawable("stream_eq_off.png");
            }
        };

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, config.getHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = config.getMarginTop();
        lp.leftMargin = config.getMarginLeft();

        CarouselView audioWaveView = CarouselView.create(context, config, lp, ScreenMode.NORMAL);

        audioWaveView.setOnTouchListener(this.touchListener);

        return audioWaveView;
    }

    /**
     * The start duration comes from the video asset, or 0 without one, and a positive
     * overrideDuration replaces it. With a countdown enabled it sits left-aligned at the top left,
     * taller and without a top margin when placed at the top of a non-compact card. Otherwise it
     * is right-aligned at the top right.
     */
    protected CountdownText createCountdownView() {
        int duration = assets.has(AdParamType.VIDEO) ? (int) ((VideoAsset)assets.get(AdParamType.VIDEO)).duration : 0;
        if (overrideDuration > 0) {
            duration = (int)overrideDuration;
        }

        CountdownText countdownView = new CountdownText(context, duration, this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));

        if (hasCountdown()) {
            countdownView.setAlign(Paint.Align.LEFT);

            int h = this.displayManager.get(LayoutKey.STREAM_AUDIO_WAVE_HEIGHT);
            if (countdownAtTop && !compact) {
                h = this.displayManager.get(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                    h);

            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if (!countdownAtTop || compact) {
                lp.topMargin = this.displayManager.get(LayoutKey.CARD_V_COUNTDOWN_T_MG);
            }
            if (compact) {
                lp.leftMargin = this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            }
            else {
                lp.leftMargin = this.displayManager.get(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
            }

            countdownView.setLayoutParams(lp);
        }
        else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                    this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = this.displayManager.get(LayoutKey.CARD_V_COUNTDOWN_T_MG);
            lp.rightMargin = this.displayManager.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            countdownView.setLayoutParams(lp);
            countdownView.setAlign(Paint.Align.RIGHT);
        }

        return countdownView;
    }

    /**
     * Returns true only when super.isEnded() does.
     */
    @Override
    public final boolean isEnded() {
        if (!super.isEnded()) {
            return false;
        }

        if (this.tickListeners != null) {
            if (this.tickListeners.size() > 0) {
                for (TickListener tl : this.tickListeners) {
                }
            }
        }

        return true;
    }

    /**
     * Returns true only when super.canReplay() does.
     */
    @Override
    public final boolean canReplay() {
        if (!super.canReplay()) {
            return false;
        }

        if (this.tickListeners != null) {
            if (this.tickListeners.size() > 0) {
                for (TickListener tl : this.tickListeners) {
                }
            }
        }

        return true;
    }

    /**
     * Frees the captured cover frame, and only when a texture view exists. Detaching the
     * drawable's callback and clearing the background drop the card's references before
     * textureView.clearFrame() runs.
     */
    private void releaseCover() {
        if (coverImage != null) {
            if (textureView != null) {
                Drawable drawable = coverImage.getBackground();
                if (drawable != null) {
                    drawable.setCallback(null);
                }

                coverImage.setBackgroundDrawable(null);
                coverImage.setTag(CoverTag.NONE);

                textureView.clearFrame();
            }
        }
    }

    /**
     * Reads exactly five entries, matching the array built in onLayoutCreated; a shorter array
     * would throw ArrayIndexOutOfBoundsException. Null entries are skipped.
     */
    private void registerListeners(TickListener[] listeners) {
        for (int i = 0; i < 5; i++) {
            TickListener tl = listeners[i];

            if (tl != null) {
                tickListeners.add(tl);
            }
        }
    }

    /**
     * Recomputes every size-dependent layout for the new width, then applies the small-screen
     * rules, then calls relayout so all of them take effect in one pass.
     */
    @Override
    protected void onWidthChanged(int w) {
        super.onWidthChanged(w);

        if (this.countdownView2 != null) {
            this.countdownView2.setExpanded(this.fullSize);
        }

        if (this.layoutContainer != null) {
            this.layoutContainer.setLayoutParams(this.createVideoLayoutParams());
        }

        if (SdkConfig.useSurfaceView && this.surfaceView != null) {
            this.surfaceView.setLayoutParams(this.createTextureLayoutParams());
        }
        else if (this.textureView != null) {
            this.textureView.setLayoutParams(this.createTextureLayoutParams());
        }

        if (this.coverImage != null) {
            this.coverImage.setLayoutParams(this.createCoverLayoutParams());
        }

        if (this.sponsorOverlay != null) {
            this.sponsorOverlay.setLayoutParams(this.getOverlayLayoutParams());
        }
        if (this.watchAgainButton != null) {
            this.watchAgainButton.setLayoutParams(this.createWatchAgainLayoutParams());
        }

        updateSmallScreen(w);

        this.relayout();
    }

    /**
     * Small cards hide the extra views, including watch-again, and make the dim overlay itself the
     * replay target. Larger cards show those views again, turn off taps on the overlay, and bring
     * the watch-again button back if the overlay is visible.
     */
    @Override
    protected final void updateSmallScreen(final int w) {
        super.updateSmallScreen(w);

        if (this.smallScreen) {
            ViewUtils.setVisibility(View.GONE, new View[] {
                    this.audioWaveView,
                    this.countdownView2,
                    this.wifiTag,
                    this.audioToggle,
                    this.progressBar,
                    this.watchAgainButton
            });

            if (this.sponsorOverlay != null) {
                this.sponsorOverlay.setEnabled(true);
                this.sponsorOverlay.setClickable(true);
                this.sponsorOverlay.setOnClickListener(new View.OnClickListener() {

                    public final void onClick(View v) {

                        if (controls != null) {
                            controls.onTap();
                        }

                        if (audioWasMuted) {
                            audioWasMuted = false;
                            unmute();
                        }

                        // Same steps as the watch-again tap, except nothing is hidden first,
                        // because no watch-again button is visible on small cards.
                        play();
                    }
                });
            }
        }
        else {
            ViewUtils.setVisibility(View.VISIBLE, new View[] {
                    this.audioWaveView,
                    this.countdownView2,
                    this.wifiTag,
                    this.progressBar,
                    this.audioToggle
            });

            if (this.sponsorOverlay != null) {
                this.sponsorOverlay.setEnabled(false);
                this.sponsorOverlay.setClickable(false);
                this.sponsorOverlay.setOnClickListener(null);

                // A visible overlay means the video ended without looping, so the button that was
                // hidden on the small layout returns.
                if (this.sponsorOverlay.getVisibility() == View.VISIBLE) {
                    if (this.watchAgainButton != null) {
                        this.watchAgainButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public final int getCurrentPosition() {
        return this.currentPosition;
    }

    /**
     * When the duration is unknown, it is filled from the video asset and durationKnown is set, so
     * progressUpdater replaces it with the player's value. Without a video asset it stays -1.
     */
    @Override
    public final int getDuration() {
        if (videoDuration == -1) {
            if (assets.has(AdParamType.VIDEO)) {
                videoDuration = (int) ((VideoAsset)assets.get(AdParamType.VIDEO)).duration;
                durationKnown = true;
            }
        }

        return videoDuration;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }
}
