/*
 * Repeating task that grows the manager's shared starCount with the time a boost button is held
 * and shows that count in a toast. Each run adds 50 ms to its own elapsed time and recomputes the
 * count. It then posts the toast update through the view, and the toast object is kept on the
 * manager so later runs reuse it.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.extendobject.ToastUtil;

final class BoostCounterTask implements Runnable {
    final FanFeedBoostManager manager;
    final Context context;
    final double multiplier;
    final View view;
    /**
     * Counts 50 ms per run, so it matches real hold time only if the caller schedules runs 50 ms
     * apart.
     */
    long elapsedMillis;

    BoostCounterTask(FanFeedBoostManager fanFeedBoostManager, double multiplier, View view, Context context) {
        this.manager = fanFeedBoostManager;
        this.multiplier = multiplier;
        this.view = view;
        this.context = context;
        this.elapsedMillis = 0L;
    }

    @Override
    public final void run() {
        this.elapsedMillis += 50L;
        double seconds = (double) this.elapsedMillis / 1000.0d;
        // star count grows quadratically with the hold time
        this.manager.starCount = (int) (seconds + seconds * seconds * this.multiplier + 2.0d);
        new StringBuilder("boostStarCount: ").append(this.manager.starCount).append(", t: ").append(this.elapsedMillis);
        // The toast work is posted through the view so it runs on that view's UI thread, whatever
        // thread calls run.
        this.view.post(() -> showBoostToast(this.context));
    }

    private void showBoostToast(Context context) {
        String format = String.format(context.getString(R.string.FlexibleBoostIncreaseToast), Integer.valueOf(this.manager.starCount));
        // Every 3000 ms, that is every 60th run, the current toast is dismissed before the text is
        // refreshed.
        if (this.elapsedMillis % 3000L == 0L) {
            this.manager.dismissToast();
        }
        // A new toast is built only when the manager holds none; otherwise the existing one is
        // reused.
        if (this.manager.toast == null) {
            this.manager.toast = ToastUtil.makeToast(context, format, Toast.LENGTH_SHORT);
            // The toast sits 100 px above the bottom edge.
            this.manager.toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            // The existing toast is updated by swapping its text; if its view has no such
            // TextView, the old text stays.
            TextView textView = (TextView) this.manager.toast.getView().findViewById(R.id.text);
            if (textView != null) {
                textView.setText(format);
            }
        }
        this.manager.toast.show();
    }
}
