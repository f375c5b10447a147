/*
 * Replay template that fits the ad's video into the screen layout's content area while keeping its
 * aspect ratio, and reports that fitted size as its media width and height. When enabled, it adds
 * a countdown aligned to the video's bottom-left corner. It centers the replay control, and
 * handles taps and the end card the same way as the end-card template.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ResourceManager;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.ImageOverlayView;
import com.elderix.sdk.ui.view.countdown.CountdownText;

public class VideoCardTemplate extends ReplayTemplate
{
    /**
     * Fitted video size, computed once in the constructor and returned by getMediaWidth and
     * getMediaHeight.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    public VideoCardTemplate(Context context, AdFormat format, Ad2 ad,
            TemplateListener listener)
    {
        super(context, format, ad, listener);

        int maxVideoHeight = this.screenLayout.getSize(ScreenLayout2.LayoutKey.CONTENT_HEIGHT);
        int maxVideoWidth = this.screenLayout.getSize(ScreenLayout2.LayoutKey.CONTENT_WIDTH);

        VideoAsset videoAsset = (VideoAsset) ad.getAsset(AdParamType.VIDEO);
        // These locals shadow the fields; the fields are assigned only in the branches below.
        int videoHeight = videoAsset.height;
        int videoWidth = videoAsset.width;

        float scaleByWidth = (float) maxVideoWidth / (float)videoWidth;
        float scaleByHeight = (float) maxVideoHeight / (float)videoHeight;

        // The smaller scale wins so that both sides fit. For example, a 1280x720 video in a
        // 1080x600 area gives 0.84375 by width and 0.8333 by height; height is the limit, so the
        // result is 1066x600.
        if(scaleByWidth > scaleByHeight)
        {
            this.videoWidth = (int) (videoWidth * scaleByHeight);
            this.videoHeight = maxVideoHeight;
        }
        else
        {
            this.videoWidth = maxVideoWidth;
            this.videoHeight = (int) (videoHeight * scaleByWidth);
        }
    }

    @Override
    protected final RelativeLayout.LayoutParams createReplayParams()
    {
        int width = this.screenLayout.getSize(ScreenLayout2.LayoutKey.REPLAY_WIDTH);
        int height = this.screenLayout.getSize(ScreenLayout2.LayoutKey.REPLAY_HEIGHT);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        return lp;
    }

    @Override
    protected RelativeLayout.LayoutParams createTagParams()
    {
        return null;
    }

    protected final void addCountdown(ViewGroup layout)
    {
        // The countdown is built and shown only when countdownEnabled is set, and it counts from
        // the video asset's duration cast to int.
        if(this.countdownEnabled)
        {
            CountdownText countdownText;
            if(!this.countdownEnabled)
            {
                countdownText = null;
            }
            else
            {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        this.screenLayout.getSize(ScreenLayout2.LayoutKey.G_COUNTDOWN_TEXT_WIDTH),
                        this.screenLayout.getSize(ScreenLayout2.LayoutKey.G_COUNTDOWN_TEXT_SIZE));
                // Aligned by id to the video view's bottom and left edges, so the video view needs
                // an id and must sit in the same RelativeLayout.
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, this.videoView.getId());
                lp.addRule(RelativeLayout.ALIGN_LEFT, this.videoView.getId());
                lp.leftMargin = this.screenLayout.getSize(ScreenLayout2.LayoutKey.G_COUNTDOWN_SIDE_MARGIN);
                lp.bottomMargin = this.screenLayout.getSize(ScreenLayout2.LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN);

                countdownText = new CountdownText(this.context,
                        (int) ((VideoAsset) this.ad.getAsset(AdParamType.VIDEO)).duration,
                        this.screenLayout.getSize(ScreenLayout2.LayoutKey.G_COUNTDOWN_TEXT_SIZE));
                countdownText.setLayoutParams(lp);
            }

            // The countdown is added to the given layout and then shown straight away.
            this.countdownView = countdownText;
            layout.addView(this.countdownView);
            this.showCountdown();
        }
    }

    @Override
    protected final OnClickListener createClickListener()
    {
        return new OnClickListener()
        {

            @Override
            public final void onClick(View v)
            {
                if(adControls != null)
                {
                    adControls.isEnded();
                }

                // A pending click is cleared and unmutes once; after that, every tap only calls
                // play.
                if(clickPending)
                {
                    clickPending = false;
                    unmute();
                }

                play();
            }
        };
    }

    @Override
    protected final int getMediaWidth()
    {
        return this.videoWidth;
    }

    @Override
    protected final int getMediaHeight()
    {
        return this.videoHeight;
    }

    @Override
    protected void checkEndCard()
    {
        super.checkEndCard();

        if(this.endCardEnabled && !this.hasWatchAgain())
        {
            this.showEndCard();
        }
    }
    
    @Override
    protected final ImageOverlayView createWifiTag(int buttonWidth, int buttonHeight, int imageWidth, int imageHeight, int imageMode)
    {
        return super.createWifiTag(
            this.resourceManager.getSize(ResourceManager.LayoutKey.SPLASH_WIFI_TAG_WIDTH), 
            this.resourceManager.getSize(ResourceManager.LayoutKey.SPLASH_WIFI_TAG_HEIGHT), 
            0, 
            this.resourceManager.getSize(ResourceManager.LayoutKey.SPLASH_WIFI_TAG_TOP_MARGIN), 
            imageMode);
    }
}
