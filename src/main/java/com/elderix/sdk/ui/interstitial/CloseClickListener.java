/*
 * Click listener that keeps a reference to one InterstitialAdActivity2 and, whenever the view it
 * is set on is clicked, calls finishAd on that activity.
 */
package com.elderix.sdk.ui.interstitial;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final InterstitialAdActivity2 adActivity;

    CloseClickListener(InterstitialAdActivity2 interstitialAdActivity2) {
        this.adActivity = interstitialAdActivity2;
    }

    @Override
    public final void onClick(View view) {
        this.adActivity.finishAd();
    }
}
