/*
 * Resumes the controller's current AdView, if any, when run. adView is read at run time, and
 * exceptions are logged.
 */
package com.elderix.sdk;

import com.elderix.sdk.Logger;

public final class MediaViewResumeRunnable implements Runnable {
    final MediaViewController m_host;
    public MediaViewResumeRunnable(MediaViewController mediaViewController) {
        m_host = mediaViewController;
    }

    @Override
    public final void run() {
        try {
            if (m_host.adView != null) {
                m_host.adView.resume();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }
}
