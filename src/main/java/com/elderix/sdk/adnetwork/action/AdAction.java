/*
 * Loads one mediation ad through a custom event adapter chosen by the script's ad_type, and
 * reports the outcome exactly once. The constructor builds the AdRequest and the adapter.
 * setDispatcher wires the adapter's listener to dispatch, and execute starts loadAd together with
 * a timeout on the action's handler. Whichever comes first (load, failure or timeout) sets
 * finished, after which later callbacks are ignored; a successful load also hands back a supplier
 * of the adapter.
 */
package com.elderix.sdk.adnetwork.action;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.adnetwork.ResultSupplier;
import com.elderix.sdk.customevent.AdRequest;
import com.elderix.sdk.customevent.AdResultListener;
import com.elderix.sdk.customevent.BaseCustomEvent;
import com.elderix.sdk.customevent.CardCustomEvent;
import com.elderix.sdk.customevent.InStreamCustomEvent;
import com.elderix.sdk.customevent.InterstitialCustomEvent;
import com.elderix.sdk.customevent.NativeAdAdapter;
import com.elderix.sdk.customevent.RewardedVideoAdapter;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.Logger;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.Locale;

import org.json.JSONObject;

public final class AdAction extends BaseAction {
   /**
    * Null when ad_type is missing or unsupported; execute then fails at once.
    */
   BaseCustomEvent customEvent;
   private long timeoutMillis = 60000L;
   private AdResultListener resultListener;
   /**
    * Guards against a second report after a load, failure or timeout has already been reported.
    */
   boolean finished = false;
   Runnable timeoutRunnable = new Runnable() {
      @Override
      public final void run() {
         try {
            if(AdAction.this.finished) {
               return;
            }

            if(SdkConfig.debug) {
               Logger.info("provider[" + AdAction.this.providerId + "] request ad timeout");
            }

            // A timeout reports error code 201 through the same path as an adapter failure.
            AdAction.this.fail(new CustomEventError(201));
         } catch (Exception e) {
            Logger.error(e);
         }

      }
   };
   /**
    * The no-argument Handler binds to the Looper of the thread that constructs this action, so the
    * timeout and the adapter's handler run on that thread.
    */
   Handler handler = new Handler();

   public AdAction(ActionParams params) {
      super(params);
      this.timeoutMillis = params.timeoutMillis;
      Context context = params.context;
      JSONObject localParams = params.extraParams;
      AdRequest request = new AdRequest();
      request.context = context;
      request.localParams = localParams;
      request.className = params.sessionId;
      request.serverParams = params.fallbackParams;
      request.handler = this.handler;
      request.muted = params.verbose;

      if(context != null) {
         // Both sides default to -2; if reading width or height throws, any side not yet read
         // keeps -2.
         int height = -2;
         int width;
         if(localParams != null) {
            width = -2;
            try {
               width = localParams.has("ceadsize_width") ? localParams.getInt("ceadsize_width") : -2;
               if(localParams.has("ceadsize_height")) {
                  height = localParams.getInt("ceadsize_height");
               }
            } catch (Exception e) {
               Logger.error(e);
            }
         } else {
            width = -2;
         }

         // Without a context, no ad size is set at all.
         request.adSize = new CEAdSize(context, width, height);
      }

      String adType = params.adType;
      if(adType != null) {
         switch(adType) {
         case "CARD":
            this.customEvent = new CardCustomEvent(request);
            return;
         case "NATIVE":
            this.customEvent = new NativeAdAdapter(request);
            return;
         // SPLASH loads through the interstitial adapter.
         case "SPLASH":
            this.customEvent = new InterstitialCustomEvent(request);
            return;
         case "INSTREAM_VIDEO":
            this.customEvent = new InStreamCustomEvent(request);
            return;
         case "REWARDED_VIDEO":
            this.customEvent = new RewardedVideoAdapter(request);
            return;
         default:
            Logger.info("unsupported action type[" + adType + "]");
            break;
         }
      }
   }

   /**
    * Installs the adapter listener only when an adapter exists; runAction calls this before
    * execute, so the listener is in place when loadAd starts.
    */
   @Override
   public final void setDispatcher(ActionDispatcher dispatcher) {
      super.setDispatcher(dispatcher);
      if(this.customEvent != null) {
         this.resultListener = new AdResultListener() {
            @Override
            public final void onLoaded(JSONObject response) {
               try {
                  if(AdAction.this.finished) {
                     return;
                  }

                  // The timeout is cancelled before reporting, so it cannot fire a failure after a
                  // success.
                  AdAction.this.handler.removeCallbacks(AdAction.this.timeoutRunnable);
                  JSONObject result = new JSONObject();

                  try {
                     result.put("data", response);
                  } catch (Exception e) {
                     Logger.error(e);
                  }

                  final AdAction action = AdAction.this;
                  action.putSuccess(result);
                  // The supplier returns the adapter itself, which runAction's dispatcher stores
                  // under the class name.
                  action.dispatch(result, new ResultSupplier() {
                     @Override
                     public final Object get() {
                        return action.customEvent;
                     }
                  });
                  action.finish();
               } catch (Exception e) {
                  Logger.error(e);
               }
            }

            @Override
            public final void onFailure(CustomEventError error) {
               try {
                  if(AdAction.this.finished) {
                     return;
                  }

                  AdAction.this.handler.removeCallbacks(AdAction.this.timeoutRunnable);
                  AdAction.this.fail(error);
               } catch (Exception e) {
                  Logger.error(e);
               }

            }
         };
         this.customEvent.listener = this.resultListener;
      }

   }

   /**
    * Clears any timeout from an earlier execute before arming a new one.
    */
   @Override
   public final void execute() {
      if(SdkConfig.debug) {
         Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] start requestAd : (Init: %s)", Integer.valueOf(this.providerId), Boolean.valueOf(this.initialized)), new Object[0]);
      }

      this.handler.removeCallbacks(this.timeoutRunnable);
      if(this.customEvent != null) {
         this.customEvent.loadAd();
         // Armed after loadAd; if the load completes inside loadAd, finished is already set and
         // the late timeout returns without reporting.
         this.handler.postDelayed(this.timeoutRunnable, this.timeoutMillis);
      } else {
         // Without an adapter, the action fails immediately with code 202.
         this.fail(new CustomEventError(202));
      }
   }

   /**
    * Dispatches the failure without a supplier, so nothing is stored in results.
    */
   final void fail(CustomEventError error) {
      JSONObject result = new JSONObject();
      this.putError(result, error);
      this.dispatch(result, null);
      this.finish();
   }

   /**
    * Detaching the listener stops the adapter from reaching this action after the outcome has been
    * reported.
    */
   final void finish() {
      this.finished = true;
      if(this.customEvent != null) {
         this.customEvent.listener = null;
      }

   }
}
