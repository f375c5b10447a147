package mobi.quarador.music.standard;

import android.support.design.widget.FloatingActionButton;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ColorTintUtil;

/**
 * Refreshes the feed and live buttons for the current uploading state. uploading is read on every
 * run, so it can change between posts.
 */
final class MainActivity$4 implements Runnable {
    boolean uploading;
    final MainActivity activity;

    MainActivity$4(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (SysApplication.getInstance().notificationAllowed && activity.isNotzzPage()) {
            activity.updateFeedFab(uploading, false);
        }
        final FloatingActionButton floatingActionButton = (FloatingActionButton) activity.findViewById(R.id.feed_fab);
        if (floatingActionButton != null && !activity.hasPaused) {
            // Icon precedence is upload while uploading, then pause while playing, then play. The
            // tint is re-applied after each change and skipped while the activity is paused.
            floatingActionButton.setImageResource(uploading ? R.drawable.notzz_nav_upload : (SysApplication.getInstance().playMusicViewModel.isPlaying() ? R.drawable.notzz_nav_pause : R.drawable.notzz_nav_play));
            ColorTintUtil.applyTint(floatingActionButton);
        }
        activity.updateLiveFab(uploading);
    }
}
