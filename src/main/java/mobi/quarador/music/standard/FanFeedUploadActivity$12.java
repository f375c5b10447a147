package mobi.quarador.music.standard;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import mobi.quarador.music.standard.util.TwoButtonListener;

final class FanFeedUploadActivity$12 implements TwoButtonListener {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$12(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancel keeps the user on the preview page.
     */
    public final void onLeftClick() {
    }

    public final void onRightClick() {
        // Hides the focused view's soft keyboard before finishing, so it does not stay up over the
        // next screen.
        View view = this.activity.getCurrentFocus();
        if(view != null) {
            ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        this.activity.finish();
    }
}
