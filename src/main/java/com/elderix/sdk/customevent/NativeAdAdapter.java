/*
 * Adapts a native custom event, loaded by reflection from the SDK package, to the base custom
 * event. The constructor resolves the instance, and loadAd builds a listener that forwards each
 * callback to the inherited notify methods before posting the request through postToMain. A loaded
 * ad is kept in nativeAd so getView can return its media view. Destroy tears down the event and
 * that ad, then calls release.
 */
package com.elderix.sdk.customevent;

import android.view.View;

import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CECustomEventNative;
import com.torrobex.sdk.CECustomEventNativeListener;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

/**
 * Wraps a native custom event created by reflection. Every callback is dropped once the adapter
 * is destroyed, and an ad loaded after that is destroyed at once.
 */
public final class NativeAdAdapter extends BaseCustomEvent {

    /**
     * Null when reflection failed; loadAd and destroy then report a reflection error instead of
     * using it.
     */
    CECustomEventNative customEvent = null;

    /**
     * Set only by onAdLoaded and cleared by destroy, so it holds at most the latest ad.
     */
    public CEBaseNativeAd nativeAd = null;

    public NativeAdAdapter(AdRequest adRequest) {
        super(adRequest);

        // createInstance gives null if sdkPackage or the class name is null, or if the lookup
        // fails.
        this.customEvent = (CECustomEventNative) ReflectionFactory.createInstance(CECustomEventNative.class, sdkPackage, adRequest.className);
    }

    @Override
    public void loadAd() {
        if (this.customEvent != null) {
            final CECustomEventNativeListener listener = new CECustomEventNativeListener() {
                @Override
                public void onAdLoaded(CEBaseNativeAd ad) {
                    try {
                        if (destroyed) {
                            if (ad != null) {
                                ad.destroy();
                            }
                            return;
                        }
                        // A null ad is reported through reportError and never reaches
                        // notifyLoaded.
                        if (null == ad) {
                            reportError(invalidNativeAdMessage);
                            return;
                        }

                        // Collects image URLs for listeners; for example, a cover with a URL and
                        // no view plus an icon that has a view yields only the "cover" key.
                        JSONObject cap = new JSONObject();

                        // Stored before notifyLoaded, so getView returns this ad's media view from
                        // here on.
                        nativeAd = ad;
                        CEImage cover = nativeAd.getAdCover();

                        // only images without a ready-made view are passed on by URL
                        if (cover != null && cover.getView() == null) {
                            String coverUrl = cover.getUrl();

                            if (!StringUtil.isEmpty(coverUrl)) {
                                cap.put("cover", coverUrl);
                            }
                        }

                        CEImage icon = nativeAd.getAdIcon();

                        // Same rule as for the cover, but the URL goes under the key "icon1".
                        if (icon != null && icon.getView() == null) {
                            String iconUrl = icon.getUrl();

                            if (!StringUtil.isEmpty(iconUrl)) {
                                cap.put("icon1", iconUrl);
                            }
                        }

                        // Hands listeners the collected URLs together with the ad's own extra
                        // data.
                        notifyLoaded(cap, nativeAd.getExtra());
                    } catch (Throwable t) {
                        // A throw from the ad's getters or from JSONObject.put is only logged, so
                        // neither a loaded nor a failed notice is sent for this ad.
                        Logger.logException(t);
                    }
                }

                @Override
                public void onAdFailed(CustomEventError customEventError) {
                    if (destroyed) {
                        return;
                    }

                    // The error goes to dispatchError first, and only then are the failure
                    // listeners told.
                    dispatchError(customEventError, false);

                    notifyAdFailed(customEventError);
                }

                @Override
                public void onAdClicked() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdImpression();
                }

                @Override
                public void onAdMute() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdMute();
                }

                @Override
                public void onAdUnmute() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdUnmute();
                }

                @Override
                public void onAdStart() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdStart();
                }

                @Override
                public void onAdEnd() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdEnd();
                }

                @Override
                public void onAdProgress(long totalMills, long currentMills) {
                    if (destroyed) {
                        return;
                    }

                    notifyAdProgress(totalMills, currentMills);
                }
            };

            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted thread skips the request, and no callback follows.
                        if (!Thread.currentThread().isInterrupted()) {
                            customEvent.requestAd(context, listener, adSize, localParams, serverParams);
                        }
                    } catch (Throwable t) {
                        // Any throwable from requestAd is reported as an API error and logged, so
                        // it does not escape the posted runnable.
                        reportApiError();
                        Logger.logException(t);
                    }
                }
            });
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        if (this.customEvent != null) {
            try {
                // If onDestroy throws, the later steps are skipped: customEvent stays set, the ad
                // is not destroyed and release is not called.
                this.customEvent.onDestroy();
                this.customEvent = null;

                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = null;

                // Release runs last, after the event and its ad are torn down.
                super.release();
            } catch (Throwable t) {
                Logger.logException(t);
            }
        } else {
            // This also happens on a second destroy, because the first one cleared customEvent.
            reportReflectionError();
        }
    }

    @Override
    public View getView() {
        // Null before any ad has loaded and after destroy.
        if (null != this.nativeAd) {
            return this.nativeAd.getMediaView();
        }

        return null;
    }
}
