package mobi.quarador.music.standard;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.NativeAd;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.mainView.PlayPanelLayout.ButtonClickEnum;

/**
 * Listener for one native ad. The ad is captured at construction and published to MainActivity
 * only after it has loaded.
 */
public final class MainActivity$6 implements AdListener {
    final MainActivity activity;
    final NativeAd nativeAd;

    public MainActivity$6(final MainActivity activity, final NativeAd nativeAd) {
        this.activity = activity;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAdLoaded(final Ad ad) {
        String tag = MainActivity.TAG;
        new StringBuilder("onAdLoaded ad.getAdId() = ").append(ad.getAdId());
        // sharedFlag and nativeAd are static, so the loaded ad outlives this listener and stays
        // until something replaces it.
        MainActivity.sharedFlag = true;
        MainActivity.nativeAd = nativeAd;
    }

    @Override
    public void onError(final Ad ad, final AdError adError) {
        String tag = MainActivity.TAG;
        new StringBuilder("adError = ").append(adError);
    }

    @Override
    public void onAdClicked(final Ad ad) {
        String tag = MainActivity.TAG;
        new StringBuilder("onAdClicked ad.getAdId() = ").append(ad.getAdId());
    }

    @Override
    public void onAdImpression(final Ad ad) {
        String tag = MainActivity.TAG;
        new StringBuilder("onAdImpression ad.getAdId() = ").append(ad.getAdId());
    }

    @Override
    public void onVideoStart(final Ad ad) {
        String tag = MainActivity.TAG;
        new StringBuilder("onVideoStart ad.getAdId() = ").append(ad.getAdId());
    }

    @Override
    public void onVideoEnd(final Ad ad) {
        String tag = MainActivity.TAG;
        new StringBuilder("onVideoEnd ad.getAdId() = ").append(ad.getAdId());
    }

    @Override
    public void onVideoProgress(final Ad ad, final int i, final int j) {
        String tag = MainActivity.TAG;
        new StringBuilder("onVideoProgress ad.getAdId() = ").append(ad.getAdId()).append(", totalDuration = ").append(i).append(", currentPosition = ").append(j);
    }

    @Override
    public void onAdMute(final Ad ad) {
        String tag = MainActivity.TAG;
        // Muting resumes playback and switches to NotzzPage only once the splash has been shown.
        if (SysApplication.getInstance().splashShown) {
            SysApplication.getInstance().playMusicViewModel.setPlaying(true);
            PlayPanelLayout.setCurrentPage(ButtonClickEnum.NotzzPage);
        }
    }

    @Override
    public void onAdUnmute(final Ad ad) {
        String tag = MainActivity.TAG;
        // Unmuting while music plays marks the splash as shown and switches to NotzzPage. The
        // remaining callbacks only build message strings.
        if (SysApplication.getInstance().playMusicViewModel.isPlaying()) {
            SysApplication.getInstance().splashShown = true;
            PlayPanelLayout.setCurrentPage(ButtonClickEnum.NotzzPage);
        }
    }
}
