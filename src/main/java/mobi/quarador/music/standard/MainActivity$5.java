package mobi.quarador.music.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for "notify_enable_wait". A true "enabled" extra schedules the loading indicator, and
 * false or a missing extra cancels it. Everything is ignored while waitCursorDisabled is set.
 */
final class MainActivity$5 extends BroadcastReceiver {
    final MainActivity activity;

    MainActivity$5(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final Boolean value = intent.getBooleanExtra("enabled", false);
        String tag = MainActivity.TAG;
        new StringBuilder("notifyWaitCursor - action: ").append(action).append(", enabled: ").append(value);
        if ("notify_enable_wait".equals(action) && !activity.waitCursorDisabled) {
            if (value) {
                activity.showLoadingLater();
                return;
            }
            activity.cancelLoading();
        }
    }
}
