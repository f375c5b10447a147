package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.extendobject.ToastUtil;

/**
 * Runs once per tick while a boost is held. The star count grows with hold time: (int)(t + t² ×
 * increment + 2), where t is in seconds. With increment 1.0, that gives 4 at 1000 ms and 8 at 2000
 * ms.
 */
final class FeedBoostManager$2 implements Runnable {
    final FeedBoostManager boostManager;
    final double increment;
    final View view;
    final Context context;
    long elapsedMs;
    
    FeedBoostManager$2(final FeedBoostManager boostManager, final double increment, final View view, final Context context) {
        this.boostManager = boostManager;
        this.increment = increment;
        this.view = view;
        this.context = context;
        this.elapsedMs = 0L;
    }
    
    @Override
    public final void run() {
        // Each run counts as 50 ms, so elapsedMs is the number of runs × 50, not wall-clock time.
        this.elapsedMs += 50L;
        final double seconds = (double)this.elapsedMs / 1000.0;
        this.boostManager.superstarCount = (int)(seconds + seconds * seconds * this.increment + 2.0);
        new StringBuilder("boostStarCount: ").append(this.boostManager.superstarCount).append(", t: ").append(this.elapsedMs);
        final Context context = this.context;
        // Toast work is posted to the view's thread.
        this.view.post(() -> showBoostToast(context));
    }

    private void showBoostToast(final Context context) {
        final String text = String.format(context.getString(R.string.FlexibleBoostIncreaseToast), Integer.valueOf(this.boostManager.superstarCount));
        // Because elapsedMs steps by 50, feedback plays on every 60th tick.
        if (this.elapsedMs % 3000L == 0L) {
            this.boostManager.playBoostFeedback();
        }
        // One toast is reused; later ticks only replace its text.
        if (this.boostManager.boostToast == null) {
            this.boostManager.boostToast = ToastUtil.makeText(context, text, 0);
            this.boostManager.boostToast.setGravity(80, 0, 100);
        } else {
            final TextView textView = (TextView)this.boostManager.boostToast.getView().findViewById(R.id.text);
            if (textView != null) {
                textView.setText(text);
            }
        }
        this.boostManager.boostToast.show();
    }
}
