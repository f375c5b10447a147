/*
 * Runnable that releases the activity's resources first and only then calls finish, so cleanup
 * always runs before the activity closes.
 */
package com.elderix.sdk.ui.interstitial;

final class ReleaseTask implements Runnable {
    final InterstitialAdActivity2 adActivity;

    ReleaseTask(InterstitialAdActivity2 interstitialAdActivity2) {
        this.adActivity = interstitialAdActivity2;
    }

    @Override
    public final void run() {
        this.adActivity.releaseResources();
        this.adActivity.finish();
    }
}
