/*
 * Starts the controller's current AdView, if any, when run. adView is read at run time, and
 * exceptions are logged.
 */
package com.elderix.sdk;

import com.elderix.sdk.Logger;

public final class MediaViewStartRunnable implements Runnable {
    final MediaViewController m_host;
    public MediaViewStartRunnable(MediaViewController mediaViewController) {
        m_host = mediaViewController;
    }

    @Override
    public final void run() {
        try {
            if (m_host.adView != null) {
                m_host.adView.start();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }
}
