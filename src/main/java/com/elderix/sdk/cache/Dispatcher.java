/*
 * Links one AdPlayer to one AdView. attach stores the view and points the player back at this
 * dispatcher. dispatch forwards each player event to the view and returns false when no view is
 * attached.
 */
package com.elderix.sdk.cache;

import android.content.Context;

import com.elderix.sdk.cache.dispatch.DispatcherConfig;
import com.elderix.sdk.ui.view.template.AdView;

import org.json.JSONObject;

/**
 * Carries player events to the ad view that owns the player: a VPAID creative's events go from
 * its AdPlayer to the view's dispatchEvent.
 */
public final class Dispatcher {
   final Context context;
   final DispatcherConfig config;
   public AdPlayer player = null;
   public AdView view = null;

   public Dispatcher(Context context) {
      this(context, new DispatcherConfig());
   }

   public Dispatcher(Context context, DispatcherConfig config) {
      this.context = context;
      this.config = config;
   }

   /**
    * Connects the player's events to the view.
    */
   public final void attach(AdView view) {
      this.view = view;
      // The player has to be set before attach for it to be linked. A player set afterwards gets
      // no back-reference from here.
      if (this.player != null) {
         this.player.dispatcher = this;
      }
   }

   public final boolean dispatch(AdEvent event, JSONObject data) {
      // The view is read once into a local, so the null check and the call use the same view.
      AdView target = this.view;
      return target != null && target.onPlayerEvent(event, data);
   }
}
