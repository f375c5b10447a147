/*
 * Turns the host activity into a full-screen, black, portrait waiting screen while AdApi's status
 * is polled. The host activity drives it through its lifecycle callbacks. onCreate sets up the
 * window, marks the work as running and posts two tasks on a handler: ShowDialogTask shows a
 * progress dialog and StatusCheckTask polls the status. The running flag is shared with
 * StatusCheckTask. abortDownload clears it, hides the dialog and asks AdApi to refresh its data.
 * If the screen is stopped while running is still set, the process is killed. A restart aborts any
 * running work and finishes the activity.
 */
package com.elderix.sdk.ui.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elderix.sdk.LifecycleListener;
import com.elderix.sdk.cache.AdApi;

public final class SplashController implements LifecycleListener {
    private Runnable showDialogTask = new ShowDialogTask(this);
    /**
     * Package-visible so StatusCheckTask can post itself again through handler.
     */
    Runnable statusCheckTask = new StatusCheckTask(this);
    Activity activity = null;
    Handler handler = null;
    ProgressDialog progressDialog = null;
    /**
     * Set in onCreate and cleared only by abortDownload. StatusCheckTask does nothing while it is
     * false, and onStop and onRestart both branch on it.
     */
    boolean running = false;

    public SplashController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    final void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Clears running before anything else, so a status check that is still pending finds it false
     * and stops.
     */
    final void abortDownload() {
        this.running = false;
        dismissProgress();
        AdApi.getInstance(this.activity).refreshData();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Android requires window features to be requested before setContentView, which is called
        // at the end of this method.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A Handler built with no arguments uses the looper of the thread that calls onCreate, so
        // both tasks run on that thread.
        this.handler = new Handler();
        this.running = true;
        this.handler.removeCallbacks(this.showDialogTask);
        this.handler.post(this.showDialogTask);
        this.handler.removeCallbacks(this.statusCheckTask);
        this.handler.post(this.statusCheckTask);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(this.activity);
        relativeLayout.setBackgroundColor(Color.BLACK);
        relativeLayout.setLayoutParams(layoutParams);
        this.activity.setContentView(relativeLayout);
    }

    @Override
    public final void onRestart() {
        // Coming back to the screen after it was stopped always closes it, and any running work is
        // aborted first.
        if (this.running) {
            abortDownload();
        }
        this.activity.finish();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public final void onStop() {
        // If a download is still running, the whole app process is killed.
        if (this.running) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public final void onDestroy() {
        // The activity reference is dropped here, so onRestart after a stop can still finish it.
        this.activity = null;
    }

    @Override
    public final void onLowMemory() {
    }
}
