package mobi.quarador.music.standard;

import mobi.quarador.music.standard.util.ButtonClickListener;

final class FanFeedUploadActivity$9 implements ButtonClickListener {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$9(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Closing the error dialog keeps the user on the page to try again.
     */
    public final void onButtonClick() {
    }
}
