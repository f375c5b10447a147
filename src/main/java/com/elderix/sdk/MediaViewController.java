/*
 * Hosts one native ad's template view inside a caller-supplied RelativeLayout. attachNativeAd
 * tears down any previous AdView, builds a new one from TemplateRegistry using the ad's template
 * type, copies display and playback settings from the NativeAd2 onto it, shows it, and publishes
 * the view and its bounds back to the ad. destroy stops and releases the view and empties the
 * container. The MediaViewEventListener made for each view reads this controller's tag, toString
 * and adListener. The start and resume runnables act on whatever adView holds when they run, and
 * handler targets the main thread. ready is true only after an attach that reaches show without an
 * exception, until destroy or the next attach.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.Logger;
import com.elderix.sdk.model.AdFormat;
import com.torrobex.sdk.CEAdSize;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateRegistry;

import java.util.Map;

public final class MediaViewController {
    /**
     * Log tag shared by this controller and by the event listener it creates.
     */
    public String tag = "NATIVE_AD";
    private NativeAd2 nativeAdRef = null;
    public AdView adView = null;
    public RelativeLayout container = null;
    public View.OnTouchListener touchListener = null;
    AdEventListener adListener = null;
    private Map<String, Object> extras = null;
    /**
     * Elapsed-realtime stamp taken at construction, printed as Key in toString so log lines from
     * different controller instances can be told apart.
     */
    private long keyTime = 0;
    public Activity activity = null;
    public Handler handler = null;
    boolean destroyed = false;
    boolean ready = false;

    /**
     * Bumped on every attachNativeAd call, including ones rejected for a null ad, and printed as S
     * in toString.
     */
    int counter = 0;
    int pid = android.os.Process.myPid();

    @Override
    public final String toString() {
        return "MediaView " + "pid[" + pid + "]" + "tid[" + Thread.currentThread().getId() + "]"
                + "Key[" + keyTime + "]" + "Aid[" + (nativeAdRef == null ? 0 : nativeAdRef.getAdId()) + "]" + "V["
                + (nativeAdRef == null ? false : nativeAdRef.isVideoAd()) + "]" + "T["
                + (adView == null ? "-1" : String.valueOf(adView.ad.getAdId())) + "]" + "D["
                + destroyed + "]" + "S[" + counter + "]" + "P[" + (adView == null ? "null" : adView.getPlacement())
                + "]" + "C[" + (container == null || container.getContext() == null) + "]" + "R["
                + ready + "]" + "=> ";
    }

    public MediaViewController(Context context,
                               RelativeLayout mContainer, Map<String, Object> extras) {
        keyTime = SystemClock.elapsedRealtime();
        container = mContainer;
        this.extras = extras;

        // Bound to the main looper whatever thread constructs the controller.
        handler = new Handler(Looper.getMainLooper());

        // Only an Activity context is kept; otherwise activity stays null until attachNativeAd can
        // take one from the ad's own context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        Logger.log(tag, "" + this + "init");
    }

    /**
     * Stops before releasing, and clears the ad's view link so the NativeAd2 no longer points at
     * this template. All steps share one try, so if removeAllViews throws, destroyed stays false;
     * the exception is dropped, and the log line still runs.
     */
    public final void destroy() {
        try {
            if (adView != null) {
                adView.stop();
                adView.release();
                ready = false;
            }

            if (nativeAdRef != null) {
                nativeAdRef.view = null;
            }

            container.removeAllViews();
            destroyed = true;

        } catch (Exception e) {
        }

        Logger.log(tag, "" + this + "destroy");
    }

    /**
     * counter and ready are updated before the null check, so a rejected ad still leaves ready
     * false. When that happens, any previous view stays in the container.
     */
    public final void attachNativeAd(NativeAd2 nativeAd) {
        ++counter;
        ready = false;
        if (nativeAd == null || nativeAd.ad == null) {
            Logger.log(tag, "" + this + "setNativeAd but nativeAd == null || ad data == null");

        } else {
            nativeAdRef = nativeAd;
            adListener = nativeAdRef.adListener;
            try {
                // The old template is stopped and released before a new one is built, so at most
                // one template is held by this controller.
                if (adView != null) {
                    adView.stop();
                    adView.release();
                    adView = null;
                }
                container.removeAllViews();
                final Context context = container.getContext();
                // The listener ties template callbacks to both this controller and this specific
                // ad.
                adView = TemplateRegistry.getTemplate(nativeAd.ad.getTemplateType()).create(context, AdFormat.NATIVE, nativeAd.ad, new MediaViewEventListener(this, nativeAd));
                if (adView != null) {
                    // The ad's context is used only as a fallback when the constructor was not
                    // given an Activity.
                    if(activity==null){
                        if(nativeAd.context instanceof Activity) {
                            activity = (Activity)nativeAd.context;
                        }
                    }
                    if(activity!=null) {
                        adView.setActivity(activity);
                    }
                    // All settings are applied before show() so the template renders with them.
                    adView.setBackgroundColor(nativeAd.backgroundColor);
                    adView.setTextColor(nativeAd.textColor);
                    adView.setFontSize(nativeAd.fontSize);

                    adView.setTouchListener(touchListener);
                    adView.setAutoControlVolume(nativeAdRef.autoControlVolume);
                    adView.setVideoAutoRepeat(nativeAdRef.videoAutoRepeat);
                    adView.setExtras(extras);
                    adView.setAutoPlay(nativeAdRef.autoStart);
                    adView.setContainer(container);

                    adView.setImageWidth(nativeAd.getImageWidth());
                    adView.setImageHeight(nativeAd.getImageHeight());

                    adView.setIconUrl(nativeAd.getIconUrl());
                    adView.setMediaUrl(nativeAd.getMediaUrl());
                    adView.setDescription(nativeAd.getDescription());

                    adView.show();

                    // Bounds use the view's width and height at this moment, with origin 0,0.
                    nativeAdRef.setViewBounds(new Rect(0, 0, adView.getWidth(), adView.getHeight()));
                    nativeAdRef.view = adView;
                    ready = true;
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            Logger.log(tag, "" + this + "setNativeAd");
        }

    }

    /**
     * Acts only if the view is not already muted, so repeated calls track a single mute. The
     * tracked id comes from the template's ad.
     */
    public final void mute() {
        Logger.log(tag, "" + this + "mute");
        if (adView != null && !adView.isMuted()) {
            adView.mute();

            if (nativeAdRef != null) {
                nativeAdRef.trackMute(String.valueOf(adView.ad.getAdId()));
            }
        }
    }

    /**
     * Mirror of mute: acts only when currently muted, so repeated calls track one unmute.
     */
    public final void unmute() {
        Logger.log(tag, "" + this + "unmute");
        if (adView != null && adView.isMuted()) {
            adView.unmute();

            if (nativeAdRef != null) {
                nativeAdRef.trackUnmute(String.valueOf(adView.ad.getAdId()));
            }
        }
    }

    /**
     * Returns false when no template exists. size is read for logging before that check, so it
     * must be non-null. nativeAdRef is non-null whenever adView is, because attach assigns it
     * first.
     */
    public final boolean resize(CEAdSize size) {
        Logger.log(tag, "" + this + "resize " + "width=" + size.getWidth()
                + " height=" + size.getHeight() + " is null " + (adView == null));
        if (adView == null) return false;
        adView.resize(size);
        nativeAdRef.setViewBounds(new Rect(0, 0, adView.getWidth(), adView.getHeight()));
        return true;
    }
}
