/*
 * Builds a full-screen ad from the base view's computed size. attach lays out a black root, then
 * the media container from createView, then a centred spinner, then the close button, each drawn
 * over the one before. createView uses a VideoView when resolveSource finds a path; otherwise it
 * shows a tappable image that is ready at once. The ready flag is shared by the video's prepared
 * callback (through hideLoadingView), the image path and attach. play, stop, destroy and
 * getCurrentPosition forward to the VideoView after the base class has done its own bookkeeping.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.ResourceUtils;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * Full-screen splash ad: the ad's video (or image) in a view of its own, a loading spinner until
 * it is ready, and a close button at the top right.
 */
public class StandardAdView extends AdView {
    /**
     * Set by the image path of createView or by hideLoadingView. attach reads it because the
     * spinner is created only after createView has run.
     */
    protected boolean ready = false;
    protected View loadingView = null;
    protected VideoView videoView = null;
    protected ImageButton closeButton = null;

    public StandardAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
    }

    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void attach(RelativeLayout root) {
        super.attach(root);
        root.setBackgroundColor(Color.BLACK);
        // createView runs before the spinner exists, so an image ad is already marked ready when
        // the spinner is made and is hidden right away below.
        View view = this.createView(this.adWidth, this.adHeight);
        root.addView(view);

        ProgressBar spinner = new ProgressBar(this.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner.setLayoutParams(lp);
        this.loadingView = spinner;
        root.addView(spinner);
        if (this.ready) {
            spinner.setVisibility(View.GONE);
        }

        // A null from createCloseButton means the ad gets no close button.
        this.closeButton = this.createCloseButton();
        if (this.closeButton != null) {
            root.addView(this.closeButton);
        }
    }

    /**
     * The ad itself at the given size: its video, or its image when it has none.
     */
    public View createView(int width, int height) {
        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        layout.setId(this.rootViewId);
        String source = this.resolveSource(this.format, this.ad);
        if (source != null) {
            this.videoView = new VideoView(this.context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.videoView.setLayoutParams(lp);
            this.videoView.setVideoPath(source);
            this.videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer mp) {
                    // The mute state at the moment the video is prepared decides the volume: 0
                    // when muted, full volume otherwise.
                    float volume = muted ? 0f : 1f;
                    mp.setVolume(volume, volume);
                    // hideLoadingView is virtual, so VideoAdView also uses this moment to scale
                    // its content and remove its mask.
                    hideLoadingView();
                }
            });
            this.videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    // Passing the full duration as the position drives trackProgress to its last
                    // milestone. Every quartile not yet sent, plus complete, is reported before
                    // close. When the VIDEO asset's duration is 0, nothing is reported.
                    trackProgress(getDuration());
                    close();
                }
            });
            layout.addView(this.videoView);
        } else {
            // Without a video, IMAGE1 is shown. A tap goes through the base touch listener and
            // becomes a click-through.
            ImageView image = new ImageView(this.context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.bindImage(AdParamType.IMAGE1, image);
            image.setOnTouchListener(this.touchListener);
            layout.addView(image);
            // Nothing has to load, so the view counts as ready at once; attach then hides the
            // spinner.
            this.ready = true;
        }
        return layout;
    }

    /**
     * Close button at the top right; closing dismisses the ad.
     */
    protected ImageButton createCloseButton() {
        // The size comes from the layout table and is used for both sides, so the button is
        // square.
        int size = this.displayManager.get(com.elderix.sdk.layout.LayoutKey.MO_CLZ_BTN_SZ);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton button = new ImageButton(this.context);
        button.setLayoutParams(lp);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setBackgroundDrawable(ResourceUtils.getDrawable("btn_close.png"));
        button.setContentDescription("Close");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return button;
    }

    /**
     * The ad can be shown: the loading spinner goes.
     */
    protected void hideLoadingView() {
        // ready is set even when the spinner does not exist yet, so attach can still hide it
        // later.
        this.ready = true;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean play() {
        // The base call sends the first-play notices and starts the progress poll. When it refuses
        // (the view is destroyed), the video is not started.
        if (!super.play()) {
            return false;
        }
        if (this.videoView != null) {
            this.videoView.start();
        }
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }
        // pause keeps the position, so a later play continues from the same point.
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        return true;
    }

    @Override
    public int getCurrentPosition() {
        // Without a video there is no position, so the progress poll reports 0 and no milestone is
        // reached.
        return this.videoView != null ? this.videoView.getCurrentPosition() : 0;
    }

    @Override
    public void destroy() {
        if (this.videoView != null) {
            // Playback stops before the base destroy releases the session and detaches the view
            // tree.
            this.videoView.stopPlayback();
        }
        super.destroy();
    }
}
