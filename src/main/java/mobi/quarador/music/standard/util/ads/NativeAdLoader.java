/*
 * Loads a batch of native ads for the "feed" placement and hands them out one at a time. Only a
 * "feed" loader creates a NativeAdsManager. It asks for 5 ads, registers itself as the listener
 * and starts loading at once. When the batch is ready, onAdsLoaded posts an onAdsLoaded
 * ScreenEvent on the default EventBus, so screens know nextAd can now return ads. A click on any
 * ad, through this listener or the one nextAd attaches, sends an AdClickEvent.
 */
package mobi.quarador.music.standard.util.ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;

import quarador.android.a878.R;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.util.amplitude.events.AdClickEvent;

public final class NativeAdLoader implements AdListener, NativeAdsManager.Listener {
    private NativeAdsManager adsManager;
    private Context context;
    private String placement;

    /**
     * Uses the remotely configured key when it is non-empty. TextUtils.isEmpty treats null and ""
     * alike, so either one falls back to the key in the string resource.
     */
    public final String getApiKey() {
        String key = ConfigManager.config.feed.adsKeyAndroid;
        return TextUtils.isEmpty(key) ? this.context.getString(R.string.facebook_native_ad_api_key) : key;
    }

    /**
     * context is assigned before getApiKey runs because the resource fallback reads it. For any
     * placement other than "feed", adsManager stays null and nextAd always returns null.
     */
    public NativeAdLoader(Context c, String str) {
        this.context = c;
        this.placement = str;
        if ("feed".equals(this.placement)) {
            this.adsManager = new NativeAdsManager(this.context, this.getApiKey(), 5);
            this.adsManager.setListener(this);
            this.adsManager.loadAds();
        }
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        new StringBuilder().append(this.placement).append(" onError = 0, adError.getErrorMessage() = ").append(adError.getErrorMessage());
    }

    @Override
    public final void onAdLoaded(Ad ad) {
    }

    /**
     * Reports the click through the shared AdClickEvent singleton, the same call nextAd's per-ad
     * listener makes.
     */
    @Override
    public final void onAdClicked(Ad ad) {
        AdClickEvent.getInstance().send();
    }

    @Override
    public final void onAdsLoaded() {
        if ("feed".equals(this.placement)) {
            EventBus.getDefault().post(new ScreenEvent(EventType.onAdsLoaded));
        }
    }

    @Override
    public final void onAdError(AdError adError) {
        new StringBuilder("onAdError = 0, adError.getErrorMessage()  = ").append(adError.getErrorMessage());
        new StringBuilder("onAdError = 0, adError.getErrorCode() = ").append(adError.getErrorCode());
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }

    /**
     * Returns null when there is no manager or the batch has not finished loading, so callers must
     * handle null before onAdsLoaded has fired. Otherwise it takes the manager's next ad and gives
     * it its own listener, so clicks on that ad are still tracked.
     */
    public final NativeAd nextAd() {
        NativeAd nativeAd = null;
        if (this.adsManager != null && this.adsManager.isLoaded()) {
            nativeAd = this.adsManager.nextNativeAd();
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public final void onError(Ad ad, AdError adError) {
                    new StringBuilder("onError adError.getErrorMessage() = ").append(adError.getErrorMessage());
                    new StringBuilder("onError adError.getErrorCode() = ").append(adError.getErrorCode());
                }

                @Override
                public final void onAdLoaded(Ad ad) {
                }

                @Override
                public final void onAdClicked(Ad ad) {
                    AdClickEvent.getInstance().send();
                }

                @Override
                public final void onLoggingImpression(Ad ad) {
                }

                @Override
                public final void onMediaDownloaded(Ad ad) {
                }
            });
        }
        return nativeAd;
    }
}
