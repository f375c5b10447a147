package mobi.quarador.music.standard;

import android.view.View;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class FanFeedUploadActivity$13 implements View.OnClickListener {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$13(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Tracks the back tap, then goes through onBackPressed so handleBack's per-page rules apply.
     */
    public final void onClick(View v) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.trackUploadBack();
        this.activity.onBackPressed();
    }
}
