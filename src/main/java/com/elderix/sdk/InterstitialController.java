/*
 * The single operation the SDK needs from a showing interstitial: closing it.
 */
package com.elderix.sdk;

/** The interstitial on screen, held in AdApi.sessionLock while it shows. */
public interface InterstitialController {
    void close();
}
