/*
 * Every milestone has an empty default, so an implementer overrides only the ones it tracks and
 * ignores the rest. onUrlsReceived is the only callback that carries data: a list of strings from
 * the view.
 */
package com.elderix.sdk.ui.listener;

import java.util.List;

/**
 * Playback milestones of an ad video, reported by the AdView that plays it. A listener overrides
 * the milestones it needs.
 */
public interface VideoProgressListener {
   default void onStart() {
   }

   default void onFirstQuartile() {
   }

   default void onMidpoint() {
   }

   default void onThirdQuartile() {
   }

   default void onComplete() {
   }

   default void onSkip() {
   }

   default void onPause() {
   }

   default void onResume() {
   }

   default void onMute() {
   }

   default void onUnmute() {
   }

   default void onRewind() {
   }

   default void onUrlsReceived(List<String> urls) {
   }
}
