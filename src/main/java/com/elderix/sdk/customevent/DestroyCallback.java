/*
 * Runnable that tells an event's config the ad was destroyed. It reads config when it runs and
 * prints any Throwable thrown by the app callback.
 */
package com.elderix.sdk.customevent;

final class DestroyCallback implements Runnable {

    final BaseCustomEvent customEvent;

    DestroyCallback(final BaseCustomEvent customEvent) {
        this.customEvent = customEvent;

    }

    @Override
    public final void run() {

        try {
            if (this.customEvent.config != null) {

                this.customEvent.config.onAdDestroyed();
            }
        } catch (Throwable userException) {

            userException.printStackTrace();
        }
    }
}
