/*
 * Wraps the engine InStreamAd, built in the constructor, and exposes it through the Ad facade;
 * almost every method delegates to it. setInStreamListener installs an adapter listener on the
 * engine. The adapter passes this DisplayAd to each callback, swaps the progress arguments into
 * the app's order, and logs rather than throws any exception from the app's listener. It also
 * records whether the video has ended, which Renderer reads to tell if an end card shows.
 * setAdSize affects only the next load, so it must precede loadInStreamAd; resize is for an ad
 * already loaded.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.elderix.sdk.InStreamAd;
import com.elderix.sdk.model.creative.AdCreativeType;
import com.torrobex.sdk.util.ErrorLogger;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/** One in-stream ad of an ad break, for com.torrobex.sdk.InStreamAd, over the SDK's engine. */
public class DisplayAd extends Ad {

    /** Callbacks of a display ad. */
    public interface InStreamListener {
        void onError(Ad ad, AdError adError);

        void onAdLoaded(Ad ad);

        void onAdClicked(Ad ad);

        void onAdImpression(Ad ad);

        void onAdMute(Ad ad);

        void onAdUnmute(Ad ad);

        void onVideoStart(Ad ad);

        void onVideoEnd(Ad ad);

        /**
         * The arguments are total then current, the reverse of the engine's order.
         */
        void onVideoProgress(Ad ad, int totalDuration, int curPosition);

        /**
         * Also called when a view given to setDismissView is tapped, if the engine reports that as
         * a dismissal.
         */
        void onAdDismiss(Ad ad);
    }

    /** What the ad's template shows now. */
    public final class Renderer {
        /** A video that ended shows its end card (creatives that have one). */
        public boolean isEndScreenShown() {
            // All three must hold: the video ended, the engine holds an ad, and that ad's creative
            // type uses an end card. A null engine.ad gives false instead of a
            // NullPointerException.
            return videoEnded && engine.ad != null && AdCreativeType.usesEndCard(engine.ad.getCreativeType());
        }
    }

    /**
     * One Renderer per DisplayAd, reading this ad's state.
     */
    public final Renderer renderer = new Renderer();

    private final InStreamAd engine;
    /**
     * The options map given at construction; useSpeaker and showNonSkippableButton write into it,
     * so a non-null map must allow put.
     */
    private final Map<String, Object> options;
    /**
     * volatile makes a write in an engine callback visible to Renderer on any thread.
     */
    private volatile boolean videoEnded;

    public DisplayAd(Context context, Map<String, Object> options, CEAdBreak adBreak, long startTime, RequestInfo requestInfo) {
        this.options = options;
        // The engine is created at once, so every delegating method has a target before any load.
        this.engine = new InStreamAd(context, options, adBreak, startTime, requestInfo);
    }

    public void setInStreamListener(final InStreamListener listener) {
        // A null listener clears the engine's listener instead of installing an adapter whose
        // every call would fail and be logged.
        if (listener == null) {
            engine.setAdListener2(null);
            return;
        }
        // self captures the outer DisplayAd, so each callback hands the app this ad rather than
        // the anonymous adapter.
        final DisplayAd self = this;
        engine.setAdListener2(new __AdListener() {
            @Override
            public void onError(AdError error) {
                // Each callback catches the app's exceptions and logs them, so an exception from
                // the app's code does not propagate into the engine.
                try {
                    listener.onError(self, error);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onAdLoaded() {
                try {
                    listener.onAdLoaded(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onAdClicked() {
                try {
                    listener.onAdClicked(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onAdImpression() {
                try {
                    listener.onAdImpression(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onAdMute() {
                try {
                    listener.onAdMute(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onAdUnmute() {
                try {
                    listener.onAdUnmute(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onVideoStart() {
                // Cleared on start, so a replayed video no longer counts as ended for the
                // renderer.
                videoEnded = false;
                try {
                    listener.onVideoStart(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onVideoEnd() {
                // Set before the app is told, so isEndScreenShown already returns true inside
                // onVideoEnd when the creative uses an end card.
                videoEnded = true;
                try {
                    listener.onVideoEnd(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onVideoProgress(int current, int total) {
                try {
                    // The engine gives current then total, and the app gets total then current.
                    // Example: at 5 of 30 the engine passes (5, 30) and the app sees total 30,
                    // position 5.
                    listener.onVideoProgress(self, total, current);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onAdDismiss() {
                try {
                    listener.onAdDismiss(self);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }

    /** The size the next load lays the ad out at. */
    public void setAdSize(CEAdSize size) {
        // Writes the engine's field directly, with no layout pass; resize instead calls the
        // engine's setAdSize.
        engine.adSize = size;
    }

    /** Lays out the loaded ad at a new size. */
    public void resize(CEAdSize size) {
        engine.setAdSize(size);
    }

    public void setIsVideoAutoRepeat(boolean repeat) {
        engine.setVideoAutoRepeat(repeat);
    }

    /** The ad shows its speaker (mute) control. */
    public void useSpeaker() {
        // With null options the call does nothing.
        if (options != null) {
            // HIDE_SPEAKER is a plain string key, not an AdProperty constant.
            options.put("HIDE_SPEAKER", false);
        }
    }

    /** Taps on the view (and the views in it) dismiss the ad. */
    public void setDismissView(View view) {
        // A null view is ignored rather than passed to the engine.
        if (view != null) {
            engine.registerView(view);
        }
    }

    /** Views over the ad that still count it as visible; taps on them reach the ad. */
    public void addFriendlyObstructions(List<View> views) {
        // Unlike setDismissView, no null check is made here.
        engine.registerExtraViews(views);
    }

    /** The skip control appears although the break's non-skippable time is not over. */
    public void showNonSkippableButton() {
        // The option is changed only when a map exists, but the view is refreshed either way, so
        // the engine redraws with whatever options it now holds.
        if (options != null) {
            options.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, false);
        }
        engine.refreshView();
    }

    public View getView() {
        return engine.getView();
    }

    public void loadInStreamAd(boolean userRequest, long adKey, RequestInfo requestInfo) {
        // Reset before the request, so a new ad never starts with the previous ad's ended state.
        videoEnded = false;
        // The request info given here can differ from the one given to the constructor.
        engine.requestAd(userRequest, adKey, requestInfo);
    }

    public void play() {
        engine.play();
    }

    public void stop() {
        engine.stop();
    }

    @Override
    public void destroy() {
        // Only the engine is torn down; the listener adapter set on it is not cleared here.
        engine.destroy();
    }

    @Override
    public int getAdId() {
        // From here on, each Ad method returns the engine's value unchanged.
        return engine.getAdId();
    }

    @Override
    public String getEngageUrl() {
        return engine.getEngageUrl();
    }

    @Override
    public boolean hasVideoContent() {
        return engine.hasVideoContent();
    }

    @Override
    public void setSize(Rect size) {
        // setSize and getSize use the engine's bounds, which are separate from the layout size set
        // by setAdSize and resize.
        engine.setBounds(size);
    }

    @Override
    public Rect getSize() {
        return engine.getBounds();
    }

    @Override
    public boolean isValid() {
        return engine.isValid();
    }

    @Override
    public long getTotalFileSize() {
        return engine.getTotalFileSize();
    }

    @Override
    public String getCampaignId() {
        return engine.getCampaignId();
    }

    @Override
    public String getPlacement() {
        return engine.getPlacement();
    }

    @Override
    public String getToken() {
        return engine.getToken();
    }

    @Override
    public int getPlace() {
        return engine.getPlace();
    }

    @Override
    public int getAdSeqNum() {
        return engine.getAdSeqNum();
    }

    @Override
    public int getAdBreakType() {
        return engine.getAdBreakType();
    }

    @Override
    public long getAdBreakValue() {
        return engine.getAdBreakValue();
    }

    @Override
    public long getCuePointProgressTime() {
        return engine.getCuePointProgressTime();
    }

    @Override
    public void setCuePointProgressTime(long value) {
        // Overwrites the engine's cue-point progress time directly.
        engine.setCuePointProgressTime(value);
    }

    @Override
    public int getCuePointType() {
        return engine.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        return engine.getCuePointValue();
    }

    @Override
    public void setCuePointValue(long value) {
        // Overwrites the engine's cue-point value directly.
        engine.setCuePointValue(value);
    }

    @Override
    public String getVideoCoverPath(Context context) {
        return engine.getVideoCoverPath(context);
    }

    @Override
    public JSONObject getExtra() {
        return engine.getExtra();
    }
}
