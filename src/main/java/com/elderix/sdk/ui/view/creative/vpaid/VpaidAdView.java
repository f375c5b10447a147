/*
 * Shows a VPAID ad in which a web view inside the video area hosts an AdPlayer, which loads the
 * creative from the config base URL plus the asset path along with the ad parameters and video URL
 * read from the ad. createVideoView builds the web view and player state. setupLayout then adds a
 * touch cover above the video, creates and loads the player, and hands it to the dispatcher made
 * in createHelper. Video progress, clicks, impressions and interactions go to the player as VPAID
 * event names, and events passing through dispatchEvent refresh the cover and reach the listener
 * as JSON text via the handler.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.Dispatcher;
import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.AdPlayer;
import com.elderix.sdk.cache.AdPlayerListener;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.AdParams;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.ui.player.PlayerState;
import com.elderix.sdk.ui.listener.VideoProgressListener;
import com.elderix.sdk.ui.view.WebAdView;
import com.elderix.sdk.ui.view.template.TemplateListener;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;

import com.torrobex.sdk.CEAdSize;

import org.json.JSONObject;

import java.util.List;

public final class VpaidAdView extends NativeVideoView {
   /**
    * webView and adState are set only by createVideoView, so they stay null until it runs.
    */
   private WebView webView = null;
   private PlayerState adState = null;
   /**
    * Null until setupLayout creates it; the click, impression, interaction and destroy paths check
    * for that.
    */
   AdPlayer player;
   private String vpaidUrl;
   private String adParameters;
   private String videoUrl;
   private int videoDuration;

   /**
    * The VIDEO asset is read only when a VPAID asset exists, and AD_PARAM only when both exist;
    * otherwise vpaidUrl, videoUrl or adParameters stay null and videoDuration stays 0.
    */
   VpaidAdView(Context ctx, AdFormat adFormat, Ad2 ad, TemplateListener templateListener) {
      super(ctx, adFormat, ad, templateListener);
      this.player = null;
      this.videoUrl = null;
      this.videoDuration = 0;
      VpaidAsset vpaidAsset = (VpaidAsset)this.ad.getAsset(AdParamType.VPAID);
      if(vpaidAsset != null) {
         this.vpaidUrl = ConfigManager.getInstance(this.context).baseUrl + vpaidAsset.path;
         VideoAsset videoAsset = (VideoAsset)this.ad.getAsset(AdParamType.VIDEO);
         if(videoAsset != null) {
            // Cast to int here and later divided by 1000 for the player, so 15000 reaches it as
            // 15.0.
            this.videoDuration = (int) videoAsset.duration;
            this.videoUrl = videoAsset.url;
            AdParams adParams = (AdParams)this.ad.getAsset(AdParamType.AD_PARAM);
            if(adParams != null) {
               this.adParameters = adParams.data;
            }
         }
      }

   }

   @Override
   public final void createHelper(Context context) {
      // setupLayout later assigns the player to this dispatcher.
      this.dispatcher = new Dispatcher(this.context);
   }

   @Override
   protected final String getVideoUrl(VideoAsset videoAsset) {
      // Ignores the asset argument and returns the URL taken from the VIDEO asset in the
      // constructor.
      return this.videoUrl;
   }

   @Override
   public final void setupLayout(RelativeLayout layout) {
      super.setupLayout(layout);
      View cover = new View(this.context);
      cover.setLayoutParams(this.getOverlayLayoutParams());
      if(this.interactive) {
         cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
               return VpaidAdView.this.handleTouch(view, event);
            }
         });
      } else {
         // A tap on the cover counts as a click unless the finger moved beyond the touch slop.
         cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
               int action = event.getAction();
               float x = event.getX();
               float y = event.getY();
               // Masking with 255 keeps only the action code: 0 is down, 1 up, 2 move and 3
               // cancel.
               switch(action & 255) {
               case 0:
                  VpaidAdView.this.touchDownX = x;
                  VpaidAdView.this.touchDownY = y;
                  break;
               case 1:
               // Cancel ends the gesture like up but without a click, and the drag flag is always
               // reset for the next touch.
               case 3:
                  if((action & 255) == 1 && !VpaidAdView.this.dragging) {
                     VpaidAdView.this.container.performClick();
                  }

                  VpaidAdView.this.dragging = false;
                  break;
               case 2:
                  if(VpaidAdView.this.dragging) {
                     return true;
                  }

                  int deltaX = (int)(VpaidAdView.this.touchDownX - x);
                  int deltaY = (int)(VpaidAdView.this.touchDownY - y);
                  // A drag starts once either axis exceeds touchSlop; with a slop of 8, moving 3
                  // px across and 9 px down sets it, and later moves return at once until up or
                  // cancel.
                  if(Math.abs(deltaY) > VpaidAdView.this.touchSlop || Math.abs(deltaX) > VpaidAdView.this.touchSlop) {
                     VpaidAdView.this.dragging = true;
                  }
               }

               return true;
            }
         });
      }

      // The cover goes just after the video container found by containerId, so it draws above it;
      // if that child is missing, indexOfChild gives -1 and the cover lands at index 0.
      this.container.addView(cover, this.container.indexOfChild(this.container.findViewById(this.containerId)) + 1);
      this.player = new AdPlayer(this.handler);
      // webView and adState passed here come from createVideoView; the ready callback is assigned
      // only after init and attach, and refreshes cover visibility when the player reports ready.
      this.player.init(this.context, this.vpaidUrl, this.adParameters, this.webView, this.adState, this.ad.getExtras());
      this.player.updateDuration((float)this.videoDuration / 1000.0F);
      this.player.attachView(this.context, this.getVideoLayoutParams());
      this.player.listener = new AdPlayerListener() {
         @Override
         public final void onPlayerReady() {
            VpaidAdView.this.updateCoverVisibility();
         }
      };
      this.dispatcher.player = this.player;
      // Only start and the three quartiles become VPAID events; completion, skip, pause, resume,
      // mute and URL callbacks do nothing.
      this.setProgressListener(new VideoProgressListener() {
         @Override
         public final void onThirdQuartile() {
            VpaidAdView.this.player.sendEvent("AdVideoThirdQuartile");
         }

         @Override
         public final void onUrlsReceived(List<String> urls) {
         }

         @Override
         public final void onStart() {
            VpaidAdView.this.player.sendEvent("AdVideoStart");
         }

         @Override
         public final void onComplete() {
         }

         @Override
         public final void onSkip() {
         }

         @Override
         public final void onPause() {
         }

         @Override
         public final void onResume() {
         }

         @Override
         public final void onMute() {
         }

         @Override
         public final void onFirstQuartile() {
            VpaidAdView.this.player.sendEvent("AdVideoFirstQuartile");
         }

         @Override
         public final void onMidpoint() {
            VpaidAdView.this.player.sendEvent("AdVideoMidpoint");
         }
      });

      // videoUrl is copied onto the player before load; any exception is logged and setup still
      // returns normally.
      try {
         this.ad.getAsset(AdParamType.VIDEO);
         this.player.videoUrl = this.videoUrl;
         this.player.load();
      } catch (Exception exc) {
         Logger.log(exc);
      }
   }

   @Override
   public final RelativeLayout.LayoutParams getAdLayoutParams() {
      return new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
   }

   @Override
   public final View getWebView() {
      return this.webView;
   }

   @Override
   public final void destroy() {
      // The player is torn down before the base view, and any throwable from either is logged
      // instead of propagating.
      try {
         if(this.player != null) {
            this.player.destroy();
         }

         super.destroy();
      } catch (Throwable exc) {
         Logger.log(exc);
      }

   }

   @Override
   protected final boolean dispatchEvent(AdEvent adEvent, final JSONObject eventData) {
      // The cover refresh and listener call are posted to run later on the handler; the base
      // result is returned without waiting, and with no handler only the base dispatch happens.
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  VpaidAdView.this.updateCoverVisibility();
                  if(VpaidAdView.this.listener != null) {
                     VpaidAdView.this.listener.onTrackEvent(eventData.toString());
                  }

               } catch (Exception exc) {
                  Logger.log(exc);
               }
            }
         });
      }

      return super.dispatchEvent(adEvent, eventData);
   }

   @Override
   public final String resolveSource(AdFormat adFormat, Ad2 currentAd) {
      // A non-null overrideUrl wins over the source the base class would resolve.
      return this.overrideUrl == null?super.resolveSource(adFormat, currentAd):this.overrideUrl;
   }

   @Override
   public final void onClick() {
      // Here and in the impression and interaction hooks below, base handling runs first and the
      // VPAID event is sent only once a player exists; touch and secondary interactions both send
      // AdInteraction.
      super.onClick();
      if(this.player != null) {
         this.player.sendEvent("AdClickThru");
      }

   }

   @Override
   public final void onImpression(String impressionUrl) {
      super.onImpression(impressionUrl);
      if(this.player != null) {
         this.player.sendEvent("AdImpression");
      }

   }

   @Override
   public final void onTouchInteraction() {
      super.onTouchInteraction();
      if(this.player != null) {
         this.player.sendEvent("AdInteraction");
      }

   }

   @Override
   public final void onSecondaryInteraction() {
      super.onSecondaryInteraction();
      if(this.player != null) {
         this.player.sendEvent("AdInteraction");
      }

   }

   @Override
   public final void resize(CEAdSize ceAdSize) {
      super.resize(ceAdSize);
      // After the base resize, the web view gets fresh video layout params so it follows the new
      // size.
      this.webView.setLayoutParams(this.getVideoLayoutParams());
   }

   @Override
   protected final View createVideoView() {
      // The wrapper gets containerId so setupLayout can locate it when placing the cover; each
      // call makes a new player state and WebAdView and overwrites both fields.
      RelativeLayout container = new RelativeLayout(this.context);
      container.setLayoutParams(this.getVideoLayoutParams());
      container.setId(this.containerId);
      this.adState = new PlayerState();
      this.webView = new WebAdView(this.context);
      this.webView.setLayoutParams(this.getVideoLayoutParams());
      container.addView(this.webView);
      return container;
   }
}
