/*
 * Hosts a VPAID creative in a WebView and relays its events. init sets up the WebView and
 * registers the Bridge. videoUrl and attachView shape the host page that load builds, so set them
 * before load. Creative events reach the Bridge, and onCreativeEvent moves them onto the handler
 * thread, updates PlayerState, fires the one-time ready callback and forwards an AdEvent with its
 * JSON to the dispatcher. destroy detaches the callbacks and tears the WebView down on the
 * handler.
 */
package com.elderix.sdk.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elderix.sdk.Logger;
import com.elderix.sdk.ui.player.PlayerState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a VPAID creative in a WebView: a small host page loads the creative script, starts it with
 * the ad parameters and the video, and reports every VPAID event back through a JavaScript
 * bridge. Events are handed to the Dispatcher on the given handler.
 */
public final class AdPlayer {
   /**
    * Name under which the Bridge appears to page script as window.AdPlayerBridge; init, the host
    * page and destroy must all use this same name.
    */
   static final String BRIDGE = "AdPlayerBridge";

   final Handler handler;
   public String videoUrl = null;
   public AdPlayerListener listener = null;
   Dispatcher dispatcher = null;

   private Context context = null;
   private String vpaidUrl = null;
   private String adParameters = null;
   private WebView webView = null;
   private PlayerState state = null;
   private Object extras = null;
   private float duration = 0f;
   private ViewGroup.LayoutParams layoutParams = null;
   /**
    * Set by the first AdLoaded or AdStarted and never cleared, so onPlayerReady fires at most once
    * per player.
    */
   private boolean ready = false;

   public AdPlayer(Handler handler) {
      this.handler = handler;
   }

   /**
    * Must run before load or sendEvent, which do nothing while webView is null; the host page
    * needs JavaScript, and the video may play without a user gesture.
    */
   @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
   public final void init(Context context, String vpaidUrl, String adParameters, WebView webView, PlayerState state, Object extras) {
      this.context = context;
      this.vpaidUrl = vpaidUrl;
      this.adParameters = adParameters;
      this.webView = webView;
      this.state = state;
      this.extras = extras;
      if (webView != null) {
         WebSettings settings = webView.getSettings();
         settings.setJavaScriptEnabled(true);
         settings.setMediaPlaybackRequiresUserGesture(false);
         webView.setWebViewClient(new WebViewClient());
         webView.addJavascriptInterface(new Bridge(), BRIDGE);
      }
   }

   /**
    * Video length in seconds, passed to the creative as the ad duration.
    */
   public final void updateDuration(float seconds) {
      this.duration = seconds;
   }

   /**
    * Only stores and applies the params; load reads their width and height when it builds the
    * page, so a later call does not resize a running creative.
    */
   public final void attachView(Context context, ViewGroup.LayoutParams layoutParams) {
      this.layoutParams = layoutParams;
      if (this.webView != null && layoutParams != null) {
         this.webView.setLayoutParams(layoutParams);
      }
   }

   /**
    * vpaidUrl is the base URL, so relative paths in the page resolve against the creative's
    * location; each call rebuilds the page from the current videoUrl, layout and ad parameters.
    */
   public final void load() {
      if (this.webView == null || this.vpaidUrl == null) {
         return;
      }
      this.webView.loadDataWithBaseURL(this.vpaidUrl, this.buildHostPage(), "text/html", "UTF-8", null);
   }

   /**
    * Tells the creative about a playback or interaction event, e.g. "AdVideoStart".
    */
   public final void sendEvent(String name) {
      if (this.webView == null || name == null) {
         return;
      }
      // quote escapes the name into a JS string literal; the page's adHostEvent sends it back
      // through the bridge as a HostEvent, and the guard makes it a no-op until the page script
      // has run.
      final String script = "javascript:if(window.adHostEvent){window.adHostEvent(" + JSONObject.quote(name) + ");}";
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            if (webView != null) {
               webView.loadUrl(script);
            }
         }
      });
   }

   public final void destroy() {
      this.listener = null;
      this.dispatcher = null;
      if (this.webView != null) {
         // The field is cleared at once so load and sendEvent stop using the view, while the
         // captured reference is torn down later on the handler.
         final WebView view = this.webView;
         this.webView = null;
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               view.removeJavascriptInterface(BRIDGE);
               view.stopLoading();
               view.destroy();
            }
         });
      }
   }

   private String buildHostPage() {
      // Non-positive sizes such as MATCH_PARENT (-1) fall back to 320 by 240, e.g. width -1 and
      // height 480 give initAd 320 and 480.
      int width = this.layoutParams != null && this.layoutParams.width > 0 ? this.layoutParams.width : 320;
      int height = this.layoutParams != null && this.layoutParams.height > 0 ? this.layoutParams.height : 240;
      JSONObject creativeData = new JSONObject();
      try {
         creativeData.put("AdParameters", this.adParameters != null ? this.adParameters : "");
      } catch (JSONException ignored) {
      }
      // The page subscribes to each listed VPAID event and forwards it with its first three
      // callback arguments as JSON; AdLoaded also calls startAd, so the creative starts without a
      // host call. A missing getVPAIDAd sends a single AdError and stops.
      return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
            + "<body style=\"margin:0;background:#000\">"
            + "<div id=\"slot\" style=\"position:absolute;width:100%;height:100%\"></div>"
            + "<video id=\"video\" style=\"width:100%;height:100%\" playsinline src=" + JSONObject.quote(this.videoUrl != null ? this.videoUrl : "") + "></video>"
            + "<script src=" + JSONObject.quote(this.vpaidUrl) + "></script>"
            + "<script>(function(){"
            + "var bridge=window." + BRIDGE + ";"
            + "var events=['AdLoaded','AdStarted','AdStopped','AdSkipped','AdImpression','AdVideoStart','AdVideoFirstQuartile',"
            + "'AdVideoMidpoint','AdVideoThirdQuartile','AdVideoComplete','AdClickThru','AdInteraction','AdPaused','AdPlaying',"
            + "'AdVolumeChange','AdUserClose','AdError','AdLog'];"
            + "if(typeof getVPAIDAd!=='function'){bridge.onEvent('AdError','{\"message\":\"no VPAID creative\"}');return;}"
            + "var ad=getVPAIDAd();"
            + "events.forEach(function(name){ad.subscribe(function(a,b,c){"
            + "bridge.onEvent(name,JSON.stringify({name:name,args:[a,b,c]}));"
            + "if(name==='AdLoaded'){ad.startAd();}},name);});"
            + "window.adHostEvent=function(name){bridge.onEvent('HostEvent',JSON.stringify({name:name}));};"
            + "ad.initAd(" + width + "," + height + ",'normal',600," + creativeData.toString()
            + ",{slot:document.getElementById('slot'),videoSlot:document.getElementById('video'),videoSlotCanAutoPlay:true});"
            + "})();</script></body></html>";
   }

   /**
    * Bridge calls arrive on a WebView background thread, so the work is posted to the handler.
    * Example: AdPaused with empty json gives data {"name":"AdPaused"}, hides state and is
    * dispatched as AdEvent[AdPaused][null]. Bad JSON or any throw is logged and the event dropped.
    */
   final void onCreativeEvent(final String name, final String json) {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            try {
               JSONObject data = json != null && json.length() > 0 ? new JSONObject(json) : new JSONObject();
               // Keeps a name already in the JSON, otherwise adds the bridge name; the page's
               // no-creative AdError carries only a message.
               if (!data.has("name")) {
                  data.put("name", name);
               }
               if (state != null) {
                  if ("AdVideoStart".equals(name) || "AdPlaying".equals(name)) {
                     state.onPlay();
                  } else if ("AdPaused".equals(name) || "AdStopped".equals(name)) {
                     state.hide();
                  } else if ("AdVideoComplete".equals(name)) {
                     state.reset();
                  }
               }
               if (("AdLoaded".equals(name) || "AdStarted".equals(name)) && !ready) {
                  ready = true;
                  if (listener != null) {
                     listener.onPlayerReady();
                  }
               }
               // Read once into a local, so a concurrent destroy cannot null it between the check
               // and the call.
               Dispatcher target = dispatcher;
               if (target != null) {
                  target.dispatch(new AdEvent(name, null), data);
               }
            } catch (Throwable t) {
               Logger.logError(t);
            }
         }
      });
   }

   final class Bridge {
      @JavascriptInterface
      public void onEvent(String name, String json) {
         onCreativeEvent(name, json);
      }
   }
}
