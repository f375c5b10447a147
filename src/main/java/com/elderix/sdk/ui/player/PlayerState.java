/*
 * Mutable flag holder fed two ways: its own methods flip visible, playing, ended and muted, and as
 * a TickListener it copies progress ticks into position and clears playing on completion. reload
 * is the only method that calls out, to the ControlsListener given by setListener. Fields are
 * public and unsynchronized, so callers read and write them directly.
 */
package com.elderix.sdk.ui.player;

import com.elderix.sdk.ui.listener.ControlsListener;
import com.elderix.sdk.ui.view.template.TickListener;

/**
 * Playback state of one ad view's controls: shown while the video plays, the mute state shown,
 * the last position ticked, and whether the muted-audio hint was shown. A VPAID player keeps the
 * creative's state in it too.
 */
public final class PlayerState implements TickListener {
   /**
    * Null until setListener is called; reload checks for null, so the listener may stay unset.
    */
   private ControlsListener listener = null;
   public boolean visible = false;
   public boolean muted = false;
   public boolean playing = false;
   public boolean ended = false;
   public int position = 0;
   public int taps = 0;
   public boolean hintShown = false;

   public final void setListener(ControlsListener listener) {
      this.listener = listener;
   }

   public final void show() {
      this.visible = true;
      this.playing = true;
      this.ended = false;
   }

   public final void hide() {
      this.visible = false;
      this.playing = false;
   }

   /**
    * Back to the start of the video, as after it played to its end.
    */
   public final void reset() {
      this.position = 0;
      // reset sets ended to true, and show and onPlay clear it, so isEnded stays true after a
      // reset until playback starts again.
      this.ended = true;
   }

   public final boolean isEnded() {
      return this.ended;
   }

   public final void onPlay() {
      this.playing = true;
      this.ended = false;
   }

   public final void onTap() {
      this.taps++;
   }

   public final void showMuted() {
      this.muted = true;
   }

   public final void showUnmuted() {
      this.muted = false;
   }

   /**
    * The shared player gave the view's session to another view: the view starts over.
    */
   public final void reload() {
      // State is cleared before the listener is told, so onReload sees playing false and position
      // zero.
      this.playing = false;
      this.position = 0;
      if (this.listener != null) {
         this.listener.onReload();
      }
   }

   @Override
   public final void onProgress(int progress) {
      this.position = progress;
   }

   @Override
   public final void onComplete() {
      this.playing = false;
   }
}
