/*
 * open works in a fixed order. It flags the given store for preview, then publishes TASK_ADPREVIEW
 * with the link under "url". Last, it starts the host activity with the preview extra set to true
 * and the link as the intent data. Bus receivers are called synchronously, so they hear the event
 * before the activity launch is requested.
 */
package com.elderix.sdk.cache.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elderix.sdk.Logger;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.layout.AdDataStore;

/**
 * Opens an ad preview from a scanned link: the data store switches to preview mode, TASK_ADPREVIEW
 * asks the SDK to download the preview ads, and the preview screen shows the download progress.
 */
public final class DeepLinkHandler {
   /** The SDK's host activity; with this extra set it runs the preview splash screen. */
   public static final String HOST_ACTIVITY = "com.torrobex.sdk.InterstitialAdActivity";
   /**
    * Key of a boolean extra, always set to true in the launch intent.
    */
   public static final String EXTRA_PREVIEW = "ADPREVIEW";

   final Context context;
   AdDataStore dataStore = null;
   EventDispatcher eventHub = null;

   public DeepLinkHandler(Context context) {
      this.context = context;
   }

   public final void attach(Context context, AdDataStore dataStore, EventDispatcher eventHub) {
      this.dataStore = dataStore;
      this.eventHub = eventHub;
   }

   public final void open(Uri uri, Activity activity, AdDataStore dataStore, EventDispatcher eventHub) {
      try {
         // The store and the bus may each be null. Each step is skipped on its own, and the
         // activity still starts.
         if (dataStore != null) {
            dataStore.previewMode = true;
         }
         Bundle data = new Bundle();
         data.putInt("type", AdEventType.TASK_ADPREVIEW.ordinal());
         data.putString("url", uri.toString());
         if (eventHub != null) {
            eventHub.dispatch(data);
         }
         Intent intent = new Intent();
         // The class name is resolved inside the given activity's package.
         intent.setClassName(activity, HOST_ACTIVITY);
         intent.putExtra(EXTRA_PREVIEW, true);
         intent.setData(uri);
         activity.startActivity(intent);
      } catch (Throwable t) {
         // Any failure, such as a null uri or activity, is logged and the preview is abandoned.
         // Steps already done, like setting previewMode, are not undone.
         Logger.logError(t);
      }
   }
}
