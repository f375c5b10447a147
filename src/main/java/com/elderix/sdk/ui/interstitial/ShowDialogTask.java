/*
 * Runnable that SplashController posts on its handler to show a single progress dialog.
 */
package com.elderix.sdk.ui.interstitial;

import android.app.ProgressDialog;

final class ShowDialogTask implements Runnable {
    final SplashController controller;

    ShowDialogTask(SplashController splashController) {
        this.controller = splashController;
    }

    @Override
    public final void run() {
        // The dialog is built once and stored on the controller, so later runs and dismissProgress
        // work on the same instance.
        if (this.controller.progressDialog == null) {
            this.controller.progressDialog = new ProgressDialog(this.controller.activity);
            this.controller.progressDialog.setMessage("Processing");
        }
        // Checking isShowing first means posting this task again leaves the dialog as it is.
        if (!this.controller.progressDialog.isShowing()) {
            this.controller.progressDialog.show();
        }
    }
}
