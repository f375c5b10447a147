/*
 * Wraps an InterstitialAdImpl engine behind the public interstitial API. Each constructor builds a
 * RequestInfo, optionally with a placement, and hands it with the params map to a new engine;
 * almost every other method forwards straight to that engine. setAdListener adapts the engine-side
 * __InterstitialAdListener to the caller's InterstitialAdListener, adding this wrapper as the
 * first argument and delivering each callback either inline or through a main-looper Handler. The
 * loadAd overloads decide which RequestInfo and timeout to use, then meet in startLoad, which
 * records the timeout that the adapter later checks and asks the engine to load.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.InterstitialAdImpl;
import com.torrobex.sdk.util.ErrorLogger;

import java.util.Map;

import org.json.JSONObject;

public class InterstitialAd extends Ad {

  /**
   * Created on the main looper in setUp, so posted callbacks always run on the main thread
   * whichever thread built the ad; null until setUp has run.
   */
  Handler handler = null;

  /**
   * The same RequestInfo instance is stored in the field and passed to the engine, so timeouts
   * later written by loadAd(long) land on that object.
   */
  public InterstitialAd(Context context) {
    requestInfo = new RequestInfo();
    setUp(context, null, requestInfo);
  }

  public InterstitialAd(Context context, String placement) {
    requestInfo = new RequestInfo();
    requestInfo.setPlacement(placement);
    setUp(context, null, requestInfo);
  }

  /**
   * The placement is set before setUp, so the engine is constructed with it already in place.
   */
  public InterstitialAd(Context context, String placement, Map<String, Object> params) {
    requestInfo = new RequestInfo();
    requestInfo.setPlacement(placement);
    setUp(context, params, requestInfo);
  }

  public InterstitialAd(Context context, Map<String, Object> params) {
    requestInfo = new RequestInfo();
    setUp(context, params, requestInfo);
  }

  /**
   * The requestInfo parameter shadows the field, but every constructor assigns the field first, so
   * both refer to one object. The Handler takes the main looper explicitly, so construction does
   * not need a Looper on the calling thread.
   */
  private void setUp(Context context, Map<String, Object> params, RequestInfo requestInfo) {
    engine = new InterstitialAdImpl(context, params, requestInfo);
    this.context = context;
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Null clears the engine's listener rather than installing an adapter that would call into a
   * null listener.
   */
  public void setAdListener(final InterstitialAdListener listener) {
    if (listener == null) {
      engine.setAdListener((__InterstitialAdListener) null);
      return;
    }

    // Callbacks run directly when no timeout is set and we are already on the
    // main thread; otherwise they are posted to the main looper.
    final InterstitialAd self = this;
    // The adapter captures self so the caller receives this wrapper, not the engine, as the first
    // argument of every callback.
    engine.setAdListener(new __InterstitialAdListener() {

      @Override
      public void onError(final AdError adError) {
        // Example: after loadAd() the timeout is 0, so an error raised on the main thread reaches
        // listener.onError before this method returns; after loadAd(3000L) the same error is
        // posted and runs on a later pass of the main loop.
        if (0 == timeout && isMainThread()) {
          try {
            // Listener exceptions are caught and logged so a failing callback never propagates
            // back into the engine that raised the event.
            listener.onError(self, adError);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          // adError is final so the Runnable can capture it for the deferred call.
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onError(self, adError);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onAdLoaded() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onAdLoaded(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onAdLoaded(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onInterstitialDisplayed() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onInterstitialDisplayed(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onInterstitialDisplayed(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onInterstitialDismissed() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onInterstitialDismissed(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onInterstitialDismissed(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onAdImpression() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onAdImpression(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onAdImpression(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onAdClicked() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onAdClicked(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onAdClicked(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onAdMute() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onAdMute(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onAdMute(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onAdUnmute() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onAdUnmute(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onAdUnmute(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onVideoStart() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onVideoStart(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onVideoStart(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onVideoEnd() {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onVideoEnd(self);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onVideoEnd(self);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      @Override
      public void onVideoProgress(final int current, final int total) {
        if (0 == timeout && isMainThread()) {
          try {
            listener.onVideoProgress(self, current, total);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                listener.onVideoProgress(self, current, total);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      }

      // The public listener has no reward or left-application callback, so these two engine events
      // are dropped here.
      @Override
      public void onRewarded() {
      }

      @Override
      public void onAdLeftApplication() {
      }
    });
  }

  /**
   * Reuses the stored RequestInfo and forces its timeout to 0, which lets later callbacks run
   * inline when they arrive on the main thread.
   */
  public void loadAd() {
    loadAd(0L, requestInfo);
  }

  public void loadAd(long timeout) {
    loadAd(timeout, requestInfo);
  }

  /**
   * A non-null argument replaces the stored RequestInfo, while null keeps the current one. Either
   * way the timeout is then written onto the stored object, so a caller-supplied instance is
   * mutated.
   */
  public void loadAd(long timeout, RequestInfo requestInfo) {
    if (null != requestInfo) {
      this.requestInfo = requestInfo;
    }
    this.requestInfo.setTimeout(timeout);
    startLoad(this.requestInfo);
  }

  /**
   * Unlike the other overloads, this one neither stores the argument nor changes its timeout, so
   * callback delivery follows whatever timeout the given object already carries.
   */
  public void loadAd(RequestInfo requestInfo) {
    startLoad(requestInfo);
  }

  /**
   * A null request becomes a fresh one with timeout 0 and the engine's current placement. The
   * timeout field is set before engine.load, so callbacks raised during or after the load see this
   * request's value.
   */
  private void startLoad(RequestInfo requestInfo) {
    if (null == requestInfo) {
      requestInfo = new RequestInfo();
      requestInfo.setTimeout(0L);
      requestInfo.setPlacement(engine.getPlacement());
    }

    this.timeout = requestInfo.getTimeout();
    engine.load(requestInfo);
  }

  public void show() {
    engine.show();
  }

  public void setAutoCloseWhenEngaged(boolean autoClose) {
    engine.setAutoCloseWhenEngaged(autoClose);
  }

  /**
   * Both animation values go unchanged to the engine's showWithAnimation.
   */
  public void show(int animationIn, int animationOut) {
    engine.showWithAnimation(animationIn, animationOut);
  }

  @Override
  public void destroy() {
    engine.destroy();
  }

  /**
   * Closes with the Context stored in setUp rather than one supplied by the caller.
   */
  public void close() {
    engine.close(context);
  }

  @Override
  public int getAdId() {
    return engine.getAdId();
  }

  @Override
  public String getEngageUrl() {
    return engine.getEngageUrl();
  }

  @Override
  public boolean hasVideoContent() {
    return engine.hasVideoContent();
  }

  /**
   * Size maps onto the engine's bounds, so getSize returns whatever bounds the engine currently
   * holds.
   */
  @Override
  public void setSize(Rect size) {
    engine.setBounds(size);
  }

  @Override
  public Rect getSize() {
    return engine.getBounds();
  }

  @Override
  public boolean isValid() {
    return engine.isValid();
  }

  @Override
  public long getTotalFileSize() {
    return engine.getTotalFileSize();
  }

  @Override
  public String getCampaignId() {
    return engine.getCampaignId();
  }

  @Override
  public String getPlacement() {
    return engine.getPlacement();
  }

  @Override
  public String getToken() {
    return engine.getToken();
  }

  @Override
  public int getPlace() {
    return engine.getPlace();
  }

  @Override
  public int getAdSeqNum() {
    return engine.getAdSeqNum();
  }

  @Override
  public int getAdBreakType() {
    return engine.getAdBreakType();
  }

  @Override
  public long getAdBreakValue() {
    return engine.getAdBreakValue();
  }

  @Override
  public long getCuePointProgressTime() {
    return engine.getCuePointProgressTime();
  }

  @Override
  public void setCuePointProgressTime(long value) {
    engine.setCuePointProgressTime(value);
  }

  @Override
  public int getCuePointType() {
    return engine.getCuePointType();
  }

  @Override
  public long getCuePointValue() {
    return engine.getCuePointValue();
  }

  @Override
  public void setCuePointValue(long value) {
    engine.setCuePointValue(value);
  }

  /**
   * Returns null when there is no engine instead of forwarding the call.
   */
  @Override
  public String getVideoCoverPath(Context context) {
    if (null != engine) {
      return engine.getVideoCoverPath(context);
    }
    return null;
  }

  @Override
  public JSONObject getExtra() {
    return engine.getExtra();
  }

  /**
   * Caller-facing callbacks, each receiving the InterstitialAd that raised it; the adapter built
   * in setAdListener delivers them.
   */
  public interface InterstitialAdListener {

    public void onError(InterstitialAd interstitialAd, AdError adError);

    public void onAdLoaded(InterstitialAd interstitialAd);

    public void onInterstitialDisplayed(InterstitialAd interstitialAd);

    public void onInterstitialDismissed(InterstitialAd interstitialAd);

    public void onAdClicked(InterstitialAd interstitialAd);

    public void onAdImpression(InterstitialAd interstitialAd);

    public void onAdMute(InterstitialAd interstitialAd);

    public void onAdUnmute(InterstitialAd interstitialAd);

    public void onVideoStart(InterstitialAd interstitialAd);

    public void onVideoEnd(InterstitialAd interstitialAd);

    public void onVideoProgress(InterstitialAd interstitialAd, int currentPos, int duration);
  }

  /**
   * Engine-facing callbacks without the ad argument. It also declares onAdLeftApplication and
   * onRewarded, which the adapter ignores.
   */
  public interface __InterstitialAdListener {

    public void onError(AdError adError);

    public void onAdLoaded();

    public void onInterstitialDisplayed();

    public void onInterstitialDismissed();

    public void onAdClicked();

    public void onAdImpression();

    public void onAdMute();

    public void onAdUnmute();

    public void onVideoStart();

    public void onVideoEnd();

    public void onVideoProgress(int currentPos, int duration);

    public void onAdLeftApplication();

    public void onRewarded();
  }

  /**
   * Instance field initializers run before any constructor body, so these null defaults never
   * overwrite what setUp assigns, even though they appear last. The engine is assigned only in
   * setUp, so every forwarding method talks to the same engine.
   */
  private InterstitialAdImpl engine = null;
  private Context context = null;

  /**
   * Replaced only by loadAd(long, RequestInfo) with a non-null argument; loadAd(RequestInfo)
   * leaves it unchanged.
   */
  private RequestInfo requestInfo = null;
}
