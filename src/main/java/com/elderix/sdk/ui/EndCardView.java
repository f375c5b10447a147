package com.elderix.sdk.ui;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.template.TemplateListener;
import com.elderix.sdk.ui.view.template.TickListener;

/**
 * Follows a video towards its end card: shown while the video plays, it counts the position
 * against the duration and knows when the end card is due.
 */
public final class EndCardView implements TickListener {
    public int duration = -1;
    public boolean hasEndCard = false;
    private boolean shown = false;
    private int position = 0;

    public static EndCardView create(Ad2 ad, AdFormat format) {
        return create(ad != null ? ad.getAssets() : null, null);
    }

    public static EndCardView create(AssetMap assets, TemplateListener listener) {
        EndCardView view = new EndCardView();
        if (assets != null) {
            view.hasEndCard = assets.has(AdParamType.ENDCARD1);
            if (assets.has(AdParamType.VIDEO)) {
                view.duration = (int) ((VideoAsset) assets.get(AdParamType.VIDEO)).duration;
            }
        }
        return view;
    }

    public void show() {
        this.shown = true;
    }

    /**
     * Back to the start of the video.
     */
    public void reset() {
        this.shown = false;
        this.position = 0;
    }

    /**
     * True once a shown video has played to its end and has an end card to show.
     */
    public boolean isDue() {
        return this.hasEndCard && this.duration > 0 && this.position >= this.duration;
    }

    @Override
    public void onProgress(int progress) {
        if (this.shown) {
            this.position = progress;
        }
    }

    @Override
    public void onComplete() {
        this.shown = false;
    }
}
