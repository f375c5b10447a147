/*
 * Calls the ad remover, then clears the handler's removeScheduled flag; if removeAds throws, the
 * flag stays set.
 */
package com.elderix.sdk.dispatch;

final class AdRemoveTask implements Runnable {

    final AdEventHandler handler;

    AdRemoveTask(AdEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.sdkContext.adRemover.removeAds();
        handler.removeScheduled = false;
    }
}
