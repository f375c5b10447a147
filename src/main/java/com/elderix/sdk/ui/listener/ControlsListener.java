/*
 * Callback interface with empty defaults, so an implementer overrides only the events it needs;
 * PlayerState.reload is what calls onReload.
 */
package com.elderix.sdk.ui.listener;

import com.elderix.sdk.ui.view.template.ScreenMode;

/**
 * Hears a view's playback controls: onReload when the shared player dropped the view's session,
 * onPositionChanged when controls of one screen mode move.
 */
public interface ControlsListener {
   default void onReload() {
   }

   default void onPositionChanged(double x, double y, ScreenMode mode) {
   }
}
