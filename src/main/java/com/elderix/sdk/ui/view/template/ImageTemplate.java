/*
 * Shows a static image ad centered at media size and simulates playback ticks. play starts a
 * runnable that reports progress 0 to every TickListener every 100 ms, until stopTicking removes
 * it and sends onComplete. The template also builds a top-right close button that calls close()
 * and switches to a highlight drawable while touched.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ViewUtils;
import com.elderix.sdk.layout.ResourceManager;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.creative.CreativeStyle;
import com.elderix.sdk.ui.view.ImageOverlayView;

import java.util.ArrayList;

public class ImageTemplate extends AdView
{
	protected ImageOverlayView contentView = null;
	protected ImageButton closeButton = null;

    /***************************************
     * resources
     ***************************************/
    protected ResourceManager resourceManager = null;
    protected ScreenLayout2 screenLayout = null;

    /***************************************
     * runnables
     ***************************************/
    protected Runnable tickRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            for(TickListener listener : tickListeners)
            {
                listener.onProgress(0);
            }

            // Reposting itself keeps the tick loop running. The loop ends when the handler is null
            // or the callback is removed.
            if(handler != null)
                handler.postDelayed(tickRunnable, 100);
        }
    };

	public ImageTemplate(Context context, AdFormat format, Ad2 ad, TemplateListener listener)
	{
		super(context, format, ad, listener);

        this.screenLayout = ScreenLayout2.getInstance(this.context);
        this.resourceManager = ResourceManager.getInstance(this.context);
        this.tickListeners = new ArrayList<TickListener>();
	}

	@Override
	public void setupLayout(RelativeLayout layout)
	{
		super.setupLayout(layout);

        this.setAlign(CreativeStyle.IMAGE);

        int width = this.getMediaWidth();
        int height = this.getMediaHeight();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The overlay gets the template's touch listener, and IMAGE1 is bound into it, before it
        // is added to the layout.
        this.contentView = this.createImageOverlay(width, height, lp);
        this.contentView.setOnTouchListener(this.createTouchListener());
        this.bindImage(AdParamType.IMAGE1, this.contentView);

		layout.addView(this.contentView);
	}

	@Override
    public final boolean play()
    {
        if(!super.play())
            return false;

        // Ticking starts only if the base play succeeded, a handler exists and at least one
        // listener is registered. Removing the callback first stops a second play from running two
        // tick chains at once.
        if(this.handler != null && this.tickListeners.size() > 0)
        {
            this.handler.removeCallbacks(this.tickRunnable);
            this.handler.post(this.tickRunnable);
        }

        return true;
    }

    @Override
    public final boolean stopTicking()
    {
        if(!super.stopTicking())
            return false;

        // Listeners receive onComplete only when a handler exists, even if the base stop
        // succeeded.
        if(this.handler != null)
        {
            this.handler.removeCallbacks(this.tickRunnable);
            for(TickListener listener : this.tickListeners)
                listener.onComplete();
        }

        return true;
    }

    /**
     * The returned button is not stored in the closeButton field; the caller adds and keeps it.
     * The normal drawable serves both as the background and as the image shown after touch-up.
     */
    protected final ImageButton createCloseButton(int width, int height, String imageName, String highlightImageName)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageButton closeButton = new ImageButton(this.context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setLayoutParams(lp);
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                close();
            }
        });

        closeButton.setBackgroundDrawable(ResourceUtils.getDrawable(imageName));
        closeButton.setOnTouchListener(ViewUtils.createTouchListener(
                ResourceUtils.getDrawable(highlightImageName),
                ResourceUtils.getDrawable(imageName)));

        return closeButton;
    }

    @Override
    public final int getTotalWidth()
    {
        // The total size equals the media size, with no border or padding added.
        return this.getMediaWidth();
    }

    @Override
    public final int getTotalHeight()
    {
        return this.getMediaHeight();
    }
}
