/*
 * Builds a black layout with a centred texture view for the video, an optional cover and end card
 * of the same size, a hidden replay button, an optional wifi tag and a subclass countdown, with a
 * subclass click listener on the whole layout. play prepares the player for this sessionId only
 * when needed, starting from the saved position, and attaches the texture's surface now or once it
 * becomes available. stop and getCurrentPosition save the player's position so playback resumes
 * there. On completion the listener clears the saved state, stops and offers the replay button
 * unless looping; replay clears the same state and plays from zero.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.MediaEventListener;
import com.elderix.sdk.cache.MediaProgressListener;
import com.elderix.sdk.layout.ResourceManager;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.ui.player.PlayerState;
import com.elderix.sdk.ui.view.ImageOverlayView;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.countdown.CountdownText;

import org.json.JSONObject;

/**
 * Splash video that plays once (muted until the first tap) and then offers a replay button or
 * its end card. Subclasses size the video and the replay button and decide on the end card.
 */
public abstract class ReplayTemplate extends AdView
{
    protected ScreenLayout2 screenLayout = null;
    protected ResourceManager resourceManager = null;

    protected VideoTextureView videoView = null;
    protected ImageView coverView = null;
    protected ImageView endCardView = null;
    protected ImageButton replayButton = null;
    protected ImageOverlayView wifiTag = null;
    protected CountdownText countdownView = null;
    protected PlayerState adControls = null;

    protected boolean countdownEnabled = true;
    /**
     * True only when the assets include ENDCARD1; decides whether setupLayout creates the end card
     * view.
     */
    protected boolean endCardEnabled = false;
    /** The video starts muted; the first tap turns the sound on. */
    protected boolean clickPending = true;
    /**
     * False before the first play and after completion or replay, which makes play call prepare
     * again.
     */
    private boolean prepared = false;
    /**
     * Saved playback position, passed to prepare as the start point; completion and replay reset
     * it to 0.
     */
    private int position = 0;

    public ReplayTemplate(Context context, AdFormat format, Ad2 ad, TemplateListener listener)
    {
        super(context, format, ad, listener);

        this.screenLayout = ScreenLayout2.getInstance(this.context);
        this.resourceManager = ResourceManager.getInstance(this.context);
        // adControls and controls refer to the same object.
        this.adControls = this.controls;
        this.endCardEnabled = this.assets.has(AdParamType.ENDCARD1);
        // With muted set, the first prepare passes volume 0.
        this.muted = true;
    }

    /**
     * Set on the whole layout as the last step of setupLayout.
     */
    protected abstract View.OnClickListener createClickListener();

    /**
     * Called once in setupLayout to place the replay button.
     */
    protected abstract RelativeLayout.LayoutParams createReplayParams();

    /**
     * A non-null result replaces the default top-right placement in createWifiTag.
     */
    protected RelativeLayout.LayoutParams createTagParams()
    {
        return null;
    }

    /**
     * Hook for a countdown over the video; none by default.
     */
    protected void addCountdown(ViewGroup layout)
    {
    }

    @Override
    public void setupLayout(RelativeLayout layout)
    {
        super.setupLayout(layout);

        layout.setBackgroundColor(Color.BLACK);
        this.countdownEnabled = !this.countdownHidden;

        // The cover and end card copy these params, centre rule included, so they cover the video
        // exactly.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(this.getMediaWidth(), this.getMediaHeight());
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.videoView = new VideoTextureView(this.context);
        // The wifi tag aligns its top and right edges to this id.
        this.videoView.setId(this.baseViewId);
        this.videoView.setLayoutParams(videoParams);
        this.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
            {
                // Covers a texture that appears after play; a texture that is already available
                // gets its surface inside play instead.
                player.setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
            {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
            {
                // Returning true lets the texture view release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture)
            {
            }
        });
        layout.addView(this.videoView);

        // The start listener hides the cover, and the error listener shows it again.
        if (this.assets.has(AdParamType.COVER))
        {
            this.coverView = new ImageView(this.context);
            this.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.coverView.setLayoutParams(new RelativeLayout.LayoutParams(videoParams));
            this.bindImage(AdParamType.COVER, this.coverView);
            layout.addView(this.coverView);
        }

        if (this.endCardEnabled)
        {
            this.endCardView = new ImageView(this.context);
            this.endCardView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.endCardView.setLayoutParams(new RelativeLayout.LayoutParams(videoParams));
            // Stays hidden until showEndCard makes it visible.
            this.endCardView.setVisibility(View.GONE);
            this.endCardView.setOnTouchListener(this.touchListener);
            this.bindImage(AdParamType.ENDCARD1, this.endCardView);
            layout.addView(this.endCardView);
        }

        this.replayButton = new ImageButton(this.context);
        this.replayButton.setLayoutParams(this.createReplayParams());
        this.replayButton.setBackgroundDrawable(ResourceUtils.getDrawable("btn_watch_again.png"));
        this.replayButton.setContentDescription("Watch again");
        // Only checkEndCard shows it, after a completion without looping.
        this.replayButton.setVisibility(View.GONE);
        this.replayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                replay();
            }
        });
        layout.addView(this.replayButton);

        if (!this.wifiTagHidden)
        {
            // With all sizes 0 and no createTagParams override, the tag gets 0×0 params aligned to
            // the video's top right.
            this.wifiTag = this.createWifiTag(0, 0, 0, 0, 0);
            layout.addView(this.wifiTag);
        }

        // Added after the other views, so the countdown draws above them.
        this.addCountdown(layout);

        layout.setOnClickListener(this.createClickListener());
    }

    /**
     * The wifi tag at the top right of the video: width, height, right margin, top margin.
     */
    protected ImageOverlayView createWifiTag(int buttonWidth, int buttonHeight, int imageWidth, int imageHeight, int imageMode)
    {
        RelativeLayout.LayoutParams lp = this.createTagParams();
        // The fallback aligns the tag's top and right edges to the video and uses imageWidth as
        // the right margin and imageHeight as the top margin.
        if (lp == null)
        {
            lp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            lp.addRule(RelativeLayout.ALIGN_TOP, this.baseViewId);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, this.baseViewId);
            lp.rightMargin = imageWidth;
            lp.topMargin = imageHeight;
        }
        // imageMode 1 selects FULL_SCREEN; any other value selects NORMAL.
        ImageOverlayView tag = this.createImageOverlay(buttonWidth, buttonHeight, lp,
                imageMode == 1 ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
        tag.setBackgroundDrawable(ResourceUtils.getDrawable("wifi_tag.png"));
        tag.setAlpha(0.8f);
        return tag;
    }

    protected final void showCountdown()
    {
        if (this.countdownView == null)
        {
            return;
        }
        this.countdownView.setVisibility(View.VISIBLE);
        // The check stops repeated calls from registering the countdown twice, which would tick it
        // twice.
        if (!this.tickListeners.contains(this.countdownView))
        {
            this.tickListeners.add(this.countdownView);
        }
    }

    @Override
    public boolean play()
    {
        if (!super.play())
        {
            return false;
        }
        // Prepares on the first play, after completion or replay, or when the player no longer
        // holds this sessionId; otherwise play only resumes.
        if (!this.prepared || !this.player.isPrepared(this.sessionId))
        {
            this.prepared = true;
            // The surface is null here; volume is 0 while muted, and playback starts at the saved
            // position.
            this.player.prepare(this.controls, this.sessionId, (Surface) null, this.muted ? 0.0f : 1.0f,
                    this.resolveSource(this.format, this.ad), this.loop, this.position,
                    this.startListener, null, this.errorListener, null);
            // An already available texture won't fire onSurfaceTextureAvailable again, so its
            // surface is attached here.
            if (this.videoView != null && this.videoView.isAvailable())
            {
                this.player.setSurface(new Surface(this.videoView.getSurfaceTexture()));
            }
        }
        // Applied on every play because prepare doesn't always run and mute may have changed in
        // between.
        this.player.setMuted(this.muted);
        this.player.play(this.sessionId);
        this.controls.onPlay();
        return true;
    }

    @Override
    public boolean stop()
    {
        if (!super.stop())
        {
            return false;
        }
        // Reads the player only while this session is active; otherwise the last saved position
        // stays.
        this.position = this.player.isActive(this.sessionId) ? this.player.getPosition() : this.position;
        this.player.stop(this.sessionId);
        this.controls.hide();
        return true;
    }

    @Override
    public int getCurrentPosition()
    {
        if (this.player.isActive(this.sessionId))
        {
            this.position = this.player.getPosition();
        }
        return this.position;
    }

    @Override
    public void mute()
    {
        super.mute();
        this.player.setMuted(true);
    }

    @Override
    public void unmute()
    {
        super.unmute();
        this.player.setMuted(false);
    }

    @Override
    public boolean isEnded()
    {
        // Ended when either the base view or the controls report ended.
        return super.isEnded() || this.controls.isEnded();
    }

    /**
     * The video reached its end: the replay button comes up when replaying is offered.
     */
    protected void checkEndCard()
    {
        if (this.hasWatchAgain())
        {
            this.replayButton.setVisibility(View.VISIBLE);
        }
    }

    protected final boolean hasWatchAgain()
    {
        // False while looping, because completion then returns early, and false before setupLayout
        // has created the button.
        return !this.loop && this.replayButton != null;
    }

    protected final void showEndCard()
    {
        if (this.endCardView != null)
        {
            this.endCardView.setVisibility(View.VISIBLE);
        }
        // The end card and the replay button are never shown together.
        if (this.replayButton != null)
        {
            this.replayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the video again from the start.
     */
    protected final void replay()
    {
        this.rewind();
        // Clearing position and prepared makes play prepare again from 0 instead of resuming.
        this.position = 0;
        this.prepared = false;
        this.controls.onPlay();
        if (this.replayButton != null)
        {
            this.replayButton.setVisibility(View.GONE);
        }
        // Hides whichever end view was showing before playback restarts.
        if (this.endCardView != null)
        {
            this.endCardView.setVisibility(View.GONE);
        }
        this.play();
    }

    @Override
    public void destroy()
    {
        // Releases the player session before the view and the superclass are torn down.
        this.player.release(this.sessionId);
        if (this.videoView != null)
        {
            this.videoView.release();
        }
        super.destroy();
    }

    private final MediaEventListener startListener = new MediaEventListener()
    {
        @Override
        public void onStart(AdEvent event)
        {
            // The visibility change goes through handler instead of running inside the player
            // callback.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (coverView != null)
                    {
                        coverView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onCompleted()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The destroyed check skips views already torn down; when looping, playback
                    // continues without a reset.
                    if (destroyed || loop)
                    {
                        return;
                    }
                    position = 0;
                    prepared = false;
                    // Reports progress at the full duration before stopping.
                    trackProgress(getDuration());
                    // Calls only the superclass stop, because this class's stop would overwrite
                    // the 0 just stored with the player's position.
                    ReplayTemplate.super.stop();
                    controls.reset();
                    // Shows the replay button, or whatever a subclass override does instead.
                    checkEndCard();
                }
            });
        }
    };

    private final MediaProgressListener errorListener = new MediaProgressListener()
    {
        @Override
        public boolean onError(AdEvent event, JSONObject data)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Shows the cover again so a failed video doesn't leave the view empty.
                    if (coverView != null)
                    {
                        coverView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return true;
        }
    };
}
