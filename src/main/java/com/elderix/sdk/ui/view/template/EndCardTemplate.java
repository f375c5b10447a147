/*
 * Replay template that centers its replay control at sizes from ResourceManager, gives no tag
 * params, and substitutes splash sizes for its wifi tag. Taps resume playback, and the end card is
 * shown when no watch-again option exists.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ResourceManager;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ImageOverlayView;

public class EndCardTemplate extends ReplayTemplate
{
    public EndCardTemplate(Context context, AdFormat format, Ad2 ad,
            TemplateListener listener)
    {
        super(context, format, ad, listener);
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

                // A pending click is used up once: the flag is cleared and sound is unmuted before
                // play, so later taps only call play.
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
    protected RelativeLayout.LayoutParams createReplayParams()
    {
        int width = this.resourceManager.getSize(ResourceManager.LayoutKey.REPLAY_WIDTH);
        int height = this.resourceManager.getSize(ResourceManager.LayoutKey.REPLAY_HEIGHT);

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

    @Override
    protected void checkEndCard()
    {
        super.checkEndCard();

        // The end card is shown after the base check, and only if it is enabled and hasWatchAgain
        // is false.
        if(this.endCardEnabled && !this.hasWatchAgain())
        {
            this.showEndCard();
        }
    }
    
    @Override
    protected final ImageOverlayView createWifiTag(int buttonWidth, int buttonHeight, int imageWidth, int imageHeight, int imageMode)
    {
        // The caller's button and image sizes are ignored. The splash wifi tag width, height and
        // top-margin sizes go in their place, with 0 in the third position and imageMode passed
        // through.
        return super.createWifiTag(
            this.resourceManager.getSize(ResourceManager.LayoutKey.SPLASH_WIFI_TAG_WIDTH), 
            this.resourceManager.getSize(ResourceManager.LayoutKey.SPLASH_WIFI_TAG_HEIGHT), 
            0, 
            this.resourceManager.getSize(ResourceManager.LayoutKey.SPLASH_WIFI_TAG_TOP_MARGIN), 
            imageMode);
    }
}
