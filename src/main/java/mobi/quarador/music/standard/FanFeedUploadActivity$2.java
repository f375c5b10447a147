package mobi.quarador.music.standard;

import android.view.View;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class FanFeedUploadActivity$2 implements View.OnClickListener {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$2(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Same as the back image button: track the tap, then let handleBack decide by page.
     */
    public final void onClick(View v) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.trackUploadBack();
        this.activity.onBackPressed();
    }
}
