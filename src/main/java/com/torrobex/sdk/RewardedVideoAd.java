/*
 * Wraps an interstitial engine so an app can load and show rewarded video ads and receive their
 * events through a rewarded-video listener. Each instance builds its own engine and RequestInfo in
 * its constructor. The load methods copy the request's timeout into the inherited timeout field
 * before handing the request to the engine. The adapter installed by setAdListener reads that
 * field each time an event fires, so the timeout of the most recent load decides whether callbacks
 * run inline or are posted to the main thread. Most remaining methods forward straight to the
 * engine and keep no state of their own.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.InterstitialAdImpl;

import org.json.JSONObject;

import com.torrobex.sdk.util.ErrorLogger;

/**
 * Rewarded-video facade over InterstitialAdImpl. It delegates loading, showing and ad metadata to
 * the engine and re-targets engine callbacks to a RewardedVideoAdListener with this object as the
 * ad argument.
 */
public class RewardedVideoAd extends Ad
{
  /**
   * This handler is bound to the main looper whichever thread constructs the ad, so every runnable
   * posted through it runs on the UI thread.
   */
  Handler handler = null;
  /**
   * This engine does the real loading, display and metadata work. Only the constructors assign it,
   * so one instance serves the ad for its whole life.
   */
  private InterstitialAdImpl engine = null;
  /**
   * This context is kept only so close() can pass it to the engine.
   */
  private Context context = null;
  /**
   * This is the default request reused by loadAd() and loadAd(long). loadAd(long, RequestInfo)
   * replaces it with a non-null argument, while loadAd(RequestInfo) never does. Since the
   * constructors set it and it is only ever replaced with non-null values, it is never null after
   * construction.
   */
  private RequestInfo requestInfo = null;

  /**
   * Builds the ad with no placement on its request. The engine receives this same RequestInfo
   * instance, so timeouts later written through loadAd(long) land on the object the engine was
   * given.
   */
  public RewardedVideoAd(Context context)
  {
    this.context = context;
    this.handler = new Handler(Looper.getMainLooper());

    this.requestInfo = new RequestInfo();
    this.engine = new InterstitialAdImpl(this.context, null, this.requestInfo);
  }

  /**
   * Same as the one-argument constructor, except the placement is stored on the request before
   * that request is handed to the engine.
   */
  public RewardedVideoAd(Context context, String placement)
  {
    this.context = context;
    this.handler = new Handler(Looper.getMainLooper());

    this.requestInfo = new RequestInfo();
    this.requestInfo.setPlacement(placement);
    this.engine = new InterstitialAdImpl(this.context, null, this.requestInfo);
  }

  /**
   * Installs an adapter that maps each engine event onto the rewarded listener, passing this
   * facade rather than the engine as the ad argument. A null listener clears the engine's listener
   * instead. Each call builds a fresh adapter around the given listener.
   */
  public void setAdListener(final RewardedVideoAd.RewardedVideoAdListener listener)
  {
    if (listener != null)
    {
      // Callbacks run directly when there is no load timeout and we are already on the
      // main thread; otherwise they are posted to the main thread.
      this.engine.setAdListener(
        new InterstitialAd.__InterstitialAdListener()
        {
          public void onError(final AdError error)
          {
            // The timeout is read when the event fires, not when the listener is set, so a later
            // load with a different timeout changes delivery for this adapter. For example, after
            // loadAd(3000) an error raised on the main thread is still posted and reaches the
            // listener on a later loop turn.
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    // Exceptions from app code are logged here rather than escaping into the main
                    // looper, where an uncaught exception would end the process.
                    try
                    {
                      listener.onError(RewardedVideoAd.this, error);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              // This is the inline path, on the main thread with timeout 0. The catch keeps a
              // listener exception from propagating back into the engine's call.
              try {
                listener.onError(RewardedVideoAd.this, error);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          public void onAdLoaded()
          {
            // After loadAd() the timeout is 0, so if the engine finishes loading on the main
            // thread, onAdLoaded runs before the engine's callback returns.
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onAdLoaded(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onAdLoaded(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          // The engine's interstitial-displayed event is renamed to onRewardedVideoDisplayed for
          // the app.
          public void onInterstitialDisplayed()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          // The engine's dismissal maps to onRewardedVideoDismissed, under the same thread rule.
          public void onInterstitialDismissed()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onRewardedVideoDismissed(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onRewardedVideoDismissed(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          public void onAdClicked()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onAdClicked(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onAdClicked(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          // RewardedVideoAdListener has no matching method, so this engine event is not passed on
          // to the app.
          public void onAdLeftApplication()
          {
          }

          public void onAdImpression()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onAdImpression(RewardedVideoAd.this);
                    } catch (Exception p) {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onAdImpression(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          public void onAdMute()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onAdMute(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onAdMute(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          public void onAdUnmute()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onAdUnmute(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onAdUnmute(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          public void onVideoStart()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onVideoStart(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onVideoStart(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          public void onVideoEnd()
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onVideoEnd(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onVideoEnd(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          // progress and total are captured as finals, so a posted runnable reports the values
          // from the moment the engine raised the event, even if newer progress arrives before it
          // runs.
          public void onVideoProgress(final int progress, final int total)
          {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onVideoProgress(RewardedVideoAd.this, progress, total);
                    } catch (Exception p) {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onVideoProgress(RewardedVideoAd.this, progress, total);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }

          // With a nonzero timeout, the app learns of the reward only after the main thread's
          // current work finishes, because the call is posted rather than made inline.
          public void onRewarded() {
            if ((RewardedVideoAd.this.timeout != 0L) || (!Ad.isMainThread())) {
              RewardedVideoAd.this.handler.post(
                new Runnable()
                {
                  public void run()
                  {
                    try
                    {
                      listener.onRewarded(RewardedVideoAd.this);
                    }
                    catch (Exception p)
                    {
                      ErrorLogger.log(p);
                    }
                  }
                });
            }
            else {
              try {
                listener.onRewarded(RewardedVideoAd.this);
              }
              catch (Exception p)
              {
                ErrorLogger.log(p);
              }
            }
          }
        });
    }
    else this.engine.setAdListener((InterstitialAd.__InterstitialAdListener)null);
  }

  /**
   * Loads with timeout 0 using the stored request. This puts callbacks raised on the main thread
   * into inline mode.
   */
  public void loadAd()
  {
    loadAd(0L, this.requestInfo);
  }

  /**
   * Keeps the stored request but overwrites its timeout. For example, loadAd(5000) followed by
   * loadAd() leaves the request at 0, because loadAd() also writes its timeout.
   */
  public void loadAd(long timeout)
  {
    loadAd(timeout, this.requestInfo);
  }

  /**
   * A non-null request becomes the stored request for later loadAd() calls, and its timeout is
   * overwritten with the argument, so the caller's object is changed. A null request falls back to
   * the stored one, so startLoad's null branch is never reached from here.
   */
  public void loadAd(long timeout, RequestInfo requestInfo)
  {
    if (requestInfo != null) this.requestInfo = requestInfo;
    this.requestInfo.setTimeout(timeout);
    startLoad(this.requestInfo);
  }

  /**
   * Uses the request as given, keeping its own timeout, and does not store it, so a following
   * loadAd() goes back to the stored request. A null argument reaches startLoad's fallback.
   */
  public void loadAd(RequestInfo requestInfo)
  {
    startLoad(requestInfo);
  }

  /**
   * A null request is replaced by a throwaway one with timeout 0 and the placement the engine
   * currently reports. The stored request stays untouched.
   */
  private void startLoad(RequestInfo requestInfo) {
    if (requestInfo == null) {
      requestInfo = new RequestInfo();
      requestInfo.setTimeout(0L);
      requestInfo.setPlacement(this.engine.getPlacement());
    }
    // The timeout is copied to the inherited field before load() starts, so any callback the
    // engine raises during or after the load, even synchronously, follows the new delivery mode.
    this.timeout = requestInfo.getTimeout();
    this.engine.load(requestInfo);
  }

  public void show() {
    this.engine.show();
  }

  public void setAutoCloseWhenEngaged(boolean autoClose) {
    this.engine.setAutoCloseWhenEngaged(autoClose);
  }

  /**
   * The two ints are animation resource ids for opening and closing, passed unchanged to the
   * engine's animated show.
   */
  public void show(int showAnimResId, int closeAnimResId) {
    this.engine.showWithAnimation(showAnimResId, closeAnimResId);
  }

  public void destroy() {
    this.engine.destroy();
  }

  /**
   * Uses the context stored at construction, not any context the caller currently holds.
   */
  public void close()
  {
    this.engine.close(this.context);
  }

  public int getAdId() {
    return this.engine.getAdId();
  }

  public String getCampaignId() {
    return this.engine.getCampaignId();
  }

  public String getPlacement() {
    return this.engine.getPlacement();
  }

  public String getToken() {
    return this.engine.getToken();
  }

  public int getPlace() {
    return this.engine.getPlace();
  }

  public String getEngageUrl() {
    return this.engine.getEngageUrl();
  }

  public boolean hasVideoContent()
  {
    return this.engine.hasVideoContent();
  }

  /**
   * Bounds are set on the engine directly; this object keeps no copy, so getSize reads back
   * whatever the engine holds.
   */
  public void setSize(Rect r)
  {
    this.engine.setBounds(r);
  }

  public Rect getSize()
  {
    return this.engine.getBounds();
  }

  public boolean isValid() {
    return this.engine.isValid();
  }

  public long getTotalFileSize() {
    return this.engine.getTotalFileSize();
  }

  public int getAdSeqNum()
  {
    return this.engine.getAdSeqNum();
  }

  public int getAdBreakType()
  {
    return this.engine.getAdBreakType();
  }

  public long getAdBreakValue()
  {
    return this.engine.getAdBreakValue();
  }

  public long getCuePointProgressTime()
  {
    return this.engine.getCuePointProgressTime();
  }

  /**
   * The cue-point setters write through to the engine, so the matching getters return the engine's
   * values, not a local cache.
   */
  public void setCuePointProgressTime(long progressTime)
  {
    this.engine.setCuePointProgressTime(progressTime);
  }

  public int getCuePointType()
  {
    return this.engine.getCuePointType();
  }

  public long getCuePointValue()
  {
    return this.engine.getCuePointValue();
  }

  public void setCuePointValue(long value)
  {
    this.engine.setCuePointValue(value);
  }

  public JSONObject getExtra()
  {
    return this.engine.getExtra();
  }

  /**
   * Returns null for every context. The argument is ignored and the engine is not asked for a
   * cover path.
   */
  public String getVideoCoverPath(Context context)
  {
    return null;
  }

  /**
   * The app implements these callbacks. Each one receives the RewardedVideoAd facade, and
   * setAdListener's adapter decides, from the last load's timeout and the current thread, whether
   * it runs inline or is posted.
   */
  public static abstract interface RewardedVideoAdListener
  {
    public abstract void onAdClicked(RewardedVideoAd ad);

    public abstract void onAdLoaded(RewardedVideoAd ad);

    public abstract void onAdImpression(RewardedVideoAd ad);

    public abstract void onRewardedVideoDismissed(RewardedVideoAd ad);

    public abstract void onRewardedVideoDisplayed(RewardedVideoAd ad);

    /**
     * The engine's AdError is passed through unchanged, together with the facade.
     */
    public abstract void onError(RewardedVideoAd ad, AdError error);

    public abstract void onAdMute(RewardedVideoAd ad);

    public abstract void onAdUnmute(RewardedVideoAd ad);

    public abstract void onVideoStart(RewardedVideoAd ad);

    public abstract void onVideoEnd(RewardedVideoAd ad);

    /**
     * progress and total are forwarded exactly as the engine reports them, with no scaling or
     * range check.
     */
    public abstract void onVideoProgress(RewardedVideoAd ad, int progress, int total);

    public abstract void onRewarded(RewardedVideoAd ad);
  }
}
