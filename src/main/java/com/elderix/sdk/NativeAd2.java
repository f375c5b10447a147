/*
 * Native ad built on AdBase. The constructor sets identity and a click listener and prepares the
 * preloader through requestAd, and load re-prepares and starts loading with a timeout. The
 * notifyAdLoaded and notifyError overrides forward to the AdEventListener installed by
 * setAdListener. The title, body, call-to-action and icon accessors prefer values from a
 * NativeAdAdapter custom event's CEBaseNativeAd and fall back to the ad's own assets.
 * registerViewForInteraction walks a view tree and either hands the views to that third-party ad
 * or puts the shared NativeAdClickListener on each. MediaViewController reads the playback flags
 * and adListener and writes view and bounds back.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.customevent.BaseCustomEvent;
import com.elderix.sdk.customevent.NativeAdAdapter;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.TextAsset;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.NativeAd.Image;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class NativeAd2 extends AdBase {

    /**
     * One instance serves every registered view; it is created only when a context is present.
     */
    private NativeAdClickListener clickListener = null;
    AdEventListener adListener = null;

    /**
     * Held weakly; while it is still referenced, NativeAdClickListener hands touches to it instead
     * of handling them.
     */
    public WeakReference<View.OnTouchListener> touchListener = null;
    /**
     * Copied onto the AdView at attach time, so a change after attach does not reach the current
     * template.
     */
    boolean autoControlVolume = true;
    boolean videoAutoRepeat = true;
    /**
     * Not assigned in this class; passed as-is to the preloader along with requestTime.
     */
    private CEAdBreak adBreak = null;

    private long requestTime = 0;

    /**
     * Set by setAdListener when the listener's class has a public onVideoStart.
     */
    boolean hasVideoStartListener = false;

    @Override
    protected final boolean isNative() {
        return true;
    }

    /**
     * With a null context it only logs: no click listener, id, state or preload is set up.
     */
    public NativeAd2(final Context context, RequestInfo reqInfo) {
        super(context, false, reqInfo);

        tag = "NATIVE_AD";

        handler = new Handler(Looper.getMainLooper());

        if (this.context != null) {
            ConfigManager cm = ConfigManager.getInstance(this.context);
            this.baseUrl = cm.imageBaseUrl;
            // The byte argument only selects the package-visible constructor.
            this.clickListener = new NativeAdClickListener(this, (byte) 0);

            state = 1;
            adId = AdApi.generateRandomId();
            sdkPackage = BaseCustomEvent.getSdkPackage();

            this.requestAd(reqInfo, this.adBreak, this.requestTime);

            Logger.log(tag, "" + this + "Native Ad init");
        } else {
            Logger.log(tag, "" + this + "init context is null");
        }
    }

    public final void setVideoAutoRepeat(boolean video_auto_repeat) {
        Logger.log(tag, "" + this + "setIsVideoAutoRepeat "
                + video_auto_repeat);
        videoAutoRepeat = video_auto_repeat;
    }

    private void requestAd(RequestInfo reqInfo, CEAdBreak adBreak, long reqTime) {
        // This does nothing when there is no preloader or it is already set up, so repeated calls
        // never stack requests.
        if (preloader != null && !preloader.valid) {
            String placement = (reqInfo != null ? reqInfo.getPlacement() : null);
            preloader.setUp(placement, adBreak, reqTime, internalRequest);
        }
    }

    /**
     * listener must be non-null because getClass is called on it. getMethods includes inherited
     * public methods, so any match sets the flag, and a later listener without onVideoStart does
     * not clear it.
     */
    public final void setAdListener(__AdListener listener) {
        Logger.log(tag, "" + this + "setAdListener");

        Class<?> listenerClass = listener.getClass();

        // Detect whether the listener implements onVideoStart
        Method[] methods = listenerClass.getMethods();
        for (Method m : methods) {
            if ((m.getName()).equals("onVideoStart")) {
                this.hasVideoStartListener = true;
                break;
            }
        }

        this.adListener = new AdListenerBridge(this, listener);

        // If an ad is already loaded, onAdLoaded fires at once, so a listener set after loading
        // still hears about it.
        if (ad != null && adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected final Object getListener() {
        return adListener;
    }

    @Override
    protected final void notifyAdLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected final void notifyError(AdError error) {
        if (adListener != null) {
            adListener.onError(error);
        }
    }

    /**
     * Throwables, not only exceptions, are caught and logged, so load never throws to the caller.
     */
    public final void load(RequestInfo reqInfo){
        try {
            super.prepare(reqInfo, true);

            this.requestAd(reqInfo, this.adBreak, this.requestTime);

            // Default of 60000 ms applies unless reqInfo gives a timeout of zero or more. For
            // example, -1 keeps 60000, while 0 is used as 0.
            long timeout = 60000L;
            if(reqInfo!=null&&reqInfo.getTimeout()>=0){
                timeout = reqInfo.getTimeout();
            }
            loadAd(timeout, true, -1);


        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Pre-order walk: for a root with children A and group B holding C, it yields root, A, B, C. A
     * MediaView is added but its children are not.
     */
    private void collectViews(List<View> viewLst, View parent) {
        viewLst.add(parent);

        if (parent instanceof ViewGroup && !(parent instanceof com.torrobex.sdk.NativeAd.MediaView)) {
            ViewGroup v = (ViewGroup) parent;
            for (int i = 0; i < v.getChildCount(); i++)
                collectViews(viewLst, v.getChildAt(i));
        }
    }

    public final void registerViewForInteraction(View view) {
        Logger.log(tag, "" + this + "registerViewForInteraction");

        CEBaseNativeAd internalNativeAd = null;
        BaseCustomEvent customEvent = (this.ad == null) ? null : this.ad.customEvent;
        if (customEvent != null && customEvent instanceof NativeAdAdapter) {
            NativeAdAdapter mNativeAdAdapter = (NativeAdAdapter) customEvent;
            internalNativeAd = mNativeAdAdapter.nativeAd;
        }

        // With no third-party ad, any earlier registration is cleared before new listeners are
        // installed.
        if (internalNativeAd == null) {
            this.unregisterView();
        }

        if (view != null && this.ad != null) {
            ArrayList<View> viewLst = new ArrayList<>();
            this.collectViews(viewLst, view);

            this.registerViewsForInteraction(view, viewLst);
        } else {
            Logger.log(tag, "" + this + "registerViewForInteraction but view == null or data == null");
        }
    }

    /**
     * Has three outcomes. With a third-party ad and an empty list, it only logs. With a
     * third-party ad, it registers each View with that ad. Otherwise it installs the shared
     * listener on each View. Non-View entries are skipped in both registering branches.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void registerViewsForInteraction(View v, List viewLst) {
        Logger.log(tag, "" + this + "registerViewForInteraction");

        CEBaseNativeAd internalNativeAd = null;
        BaseCustomEvent customEvent = (this.ad == null) ? null : this.ad.customEvent;
        if (customEvent != null && customEvent instanceof NativeAdAdapter) {
            NativeAdAdapter mNativeAdAdapter = (NativeAdAdapter) customEvent;
            internalNativeAd = mNativeAdAdapter.nativeAd;
        }

        if (internalNativeAd != null && (viewLst == null || viewLst.size() == 0)) {
            Logger.log(tag, "" + this
                    + "CustomEventAdapter registerViewForInteraction but data = null || List size = 0");

        } else if (internalNativeAd != null) {
            // Called before the loop so the third-party ad starts from no registered views.
            internalNativeAd.unRegisterViewForInteraction();

            for (Object obj : viewLst) {
                if (obj instanceof View) {
                    final View _v = (View) obj;
                    internalNativeAd.registerViewForInteraction(_v);
                }
            }
        } else {
            this.unregisterView();

            if (v == null || this.ad == null || viewLst == null || viewLst.size() == 0) {
                Logger.log(tag, "" + this
                        + "registerViewForInteraction but view == null or data == null || List size== 0");

            } else {
                // Only the root is remembered, weakly. unregisterView later clears listeners on
                // the whole tree under v, so listed views outside that tree keep theirs.
                this.registeredView = new WeakReference<View>(v);

                for (Object obj : viewLst) {
                    if (obj instanceof View) {
                        final View _v = (View) obj;
                        // The same object handles clicks and touches; see
                        // NativeAdClickListener.onTouch.
                        _v.setOnClickListener(clickListener);
                        _v.setOnTouchListener(clickListener);
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the root has already been garbage-collected; the reference is then left as
     * is.
     */
    public final void unregisterView() {
        Logger.log(tag, "" + this + "unregisterView");
        if (this.registeredView != null && this.registeredView.get() != null) {
            clearViewListeners(this.registeredView.get());
            this.registeredView = null;
        }
    }

    /**
     * Mirrors collectViews: clears the root and every descendant, but stops at a MediaView after
     * clearing the MediaView itself.
     */
    private void clearViewListeners(View parent) {
        parent.setOnClickListener(null);
        parent.setOnTouchListener(null);

        if (parent instanceof ViewGroup && !(parent instanceof com.torrobex.sdk.NativeAd.MediaView)) {
            ViewGroup v = (ViewGroup) parent;
            for (int i = 0; i < v.getChildCount(); i++)
                clearViewListeners(v.getChildAt(i));
        }
    }

    /**
     * Prefers the third-party title; otherwise reads the TITLE1 asset, which is cast to TextAsset.
     */
    public final String getTitle() {
        if (this.ad == null) return null;

        String title = getNativeAdAsset("title");
        if (title != null) {
            return title;
        } else {
            Asset asset = this.ad.getAsset(AdParamType.TITLE1);
            if (asset != null) {
                TextAsset titleAsset = (TextAsset) asset;
                return titleAsset.text;
            }
        }
        return null;
    }

    /**
     * The third-party icon is used only if it supplies a view. Otherwise the ICON1 asset URL is
     * appended directly to baseUrl, with no separator added, and keeps the asset's width and
     * height.
     */
    public final Image getAdIcon() {
        if (this.ad == null) return null;

        BaseCustomEvent customEvent = this.ad.customEvent;
        if (customEvent != null && customEvent instanceof NativeAdAdapter) {
            NativeAdAdapter mNativeAdAdapter = (NativeAdAdapter) customEvent;
            CEBaseNativeAd internalNativeAd = mNativeAdAdapter.nativeAd;
            CEImage icon = null;
            if (internalNativeAd != null) {
                icon = internalNativeAd.getAdIcon();
            }

            if (icon != null && icon.getView() != null) {
                return new Image(icon.getView(), icon.getWidth(), icon.getHeight());
            }
        }

        Asset asset = this.ad.getAsset(AdParamType.ICON1);
        if (asset != null) {
            ImageAsset icon = (ImageAsset) asset;
            Image mIcon = new Image(this.baseUrl + icon.url, icon.width, icon.height);
            return mIcon;
        }
        return null;
    }

    /**
     * Same lookup order as getTitle, using the CALL_TO_ACTION asset.
     */
    public final String getCallToAction() {
        if (this.ad == null) return null;

        String ctaText = getNativeAdAsset("call_to_action");
        if (ctaText != null) {
            return ctaText;
        } else {
            Asset asset = this.ad.getAsset(AdParamType.CALL_TO_ACTION);
            if (asset != null) {
                TextAsset ctaAsset = (TextAsset) asset;
                return ctaAsset.text;
            }
        }
        return null;
    }

    /**
     * Same lookup order as getTitle, using the DESC1 asset.
     */
    public final String getBody() {
        if (this.ad == null) return null;

        String body = getNativeAdAsset("body");
        if (body != null) {
            return body;
        } else {
            Asset asset = this.ad.getAsset(AdParamType.DESC1);
            if (asset != null) {
                TextAsset descAsset = (TextAsset) asset;
                return descAsset.text;
            }
        }
        return null;
    }

    public final void setAutoControlVolume(boolean auto_control_volume) {
        Logger.log(tag, "" + this + "setIsAutoControllVolume: %s",
                String.valueOf(auto_control_volume));
        autoControlVolume = auto_control_volume;
    }

    /**
     * Written by MediaViewController after show and resize.
     */
    public final void setViewBounds(Rect viewBounds) {
        this.bounds = viewBounds;
    }

    public final Rect getViewBounds() {
        return this.bounds;
    }

    /**
     * Returns null for an unknown name or when no third-party ad exists, which makes callers fall
     * back to their own assets.
     */
    private String getNativeAdAsset(String assetName) {
        BaseCustomEvent customEvent = (this.ad == null) ? null : this.ad.customEvent;
        NativeAdAdapter mNativeAdAdapter = (customEvent != null && customEvent instanceof NativeAdAdapter) ? (NativeAdAdapter) customEvent
                : null;
        CEBaseNativeAd internalNativeAd = (mNativeAdAdapter != null) ? mNativeAdAdapter.nativeAd : null;
        if (internalNativeAd != null) {
            switch (assetName) {
                case "call_to_action":
                    return internalNativeAd.getAdCallToAction();
                case "title":
                    return internalNativeAd.getAdTitle();
                case "body":
                    return internalNativeAd.getAdBody();
                default:
                    break;
            }
        }
        return null;
    }
}
