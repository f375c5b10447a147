/*
 * Checks the status string that AdApi reports and acts on it while the controller is running.
 * Until the SDK is both enabled and ready, the status counts as NONE. The three waiting states
 * stop the polling and leave the dialog up. COMPLETE_ADLIST and the two failure states show a
 * dialog. Any other value posts this task again after one second.
 */
package com.elderix.sdk.ui.interstitial;

import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.DialogUtils;

final class StatusCheckTask implements Runnable {
    final SplashController controller;

    StatusCheckTask(SplashController splashController) {
        this.controller = splashController;
    }

    @Override
    public final void run() {
        if (this.controller.running) {
            AdApi instance = AdApi.getInstance(this.controller.activity);
            // For example, with sdkEnabled true but ready false, adCore is not asked and the
            // status is taken as NONE.
            String isShutDown = (instance.sdkEnabled && instance.ready) ? instance.adCore.isShutDown() : "NONE";
            // These return without posting the task again, so no further check is scheduled from
            // here.
            if (isShutDown.equals("NONE") || isShutDown.equals("GETTING_ASSETS") || isShutDown.equals("COMPLETE_ASSETS")) {
                return;
            }
            // Only the dialog is hidden here and running stays true, so a later onStop still kills
            // the process.
            if (isShutDown.equals("COMPLETE_ADLIST")) {
                this.controller.dismissProgress();
                DialogUtils.showDialog(this.controller.activity, "The obsolete ads had been removed. Please reenter APP", "Close APP");
            } else if (isShutDown.equals("NETWORK_ERROR")) {
                // Both failure states clear running through abortDownload before the message is
                // shown.
                this.controller.abortDownload();
                DialogUtils.showDialog(this.controller.activity, "Download failed due to week internet service. Please check your internet service then scan QR code again", "Confirm");
            } else if (isShutDown.equals("ERROR")) {
                this.controller.abortDownload();
                DialogUtils.showDialog(this.controller.activity, "Download failed due to server error. Please check your internet service then scan QR code again", "Confirm");
            } else {
                // Any other state (e.g. GETTING_ADLIST): check again in a second
                this.controller.handler.postDelayed(this.controller.statusCheckTask, 1000L);
            }
        }
    }
}
