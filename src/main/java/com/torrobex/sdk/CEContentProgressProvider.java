/*
 * Reports whether the content player is ready, along with its current position and total duration.
 */
package com.torrobex.sdk;

/** The app's content player, polled by InStreamAd for its position. */
public interface CEContentProgressProvider {
    boolean isContentPlayerReady();

    long getContentCurrentPosition();

    long getContentTotalDuration();
}
