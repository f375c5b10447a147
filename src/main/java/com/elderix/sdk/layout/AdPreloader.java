/*
 * Keeps the ad break of one placement topped up with preloaded ads and serves ads from it. setUp
 * must run first: through applyConfig it resolves the placement, its group's preload cap and an
 * AdBreakAdapter, and it starts tryPreload only on success. tryPreload takes RTB demand and supply
 * from the AdApi controller, then preloads up to min(adapter.remaining, maxPreload) ads. It
 * reschedules itself on a main-looper handler every 5 s (30 s when slowRefresh is set) until
 * preloadTimeoutMs has passed since the first scheduled pass. requestAd and requestAdAsync retry
 * configuration when invalid and report served ads to the adapter, while cancel stops all of it
 * for good.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.adbreak.AdBreakAdapter;
import com.elderix.sdk.api.AdRequestCallback;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.LoadCallback;
import com.elderix.sdk.cache.RequestState;
import com.elderix.sdk.cache.RtbInfo;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.PlacementRegistry;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.Logger;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;

public final class AdPreloader {

  private Context context = null;
  private Handler handler = null;
  private AdApi adManager = null;
  private AdSettings servingConfig = null;
  private PlacementRegistry hierarchy = null;

  private String placementName = null;
  private String placementGroupName = null;
  boolean verbose = false;
  public boolean valid = false;
  boolean canceled = false;
  boolean refreshScheduled = false;
  boolean autoRefresh = true;
  private boolean slowRefresh = false;
  public boolean useAdBreak = false;
  /**
   * Elapsed-time stamp of the last preload attempt, used by tryPreload to ignore calls that come
   * within 1000 ms of it.
   */
  private long lastPreloadTime = 0;
  /**
   * Zero until the first pass that schedules a refresh, and the rescheduling window is measured
   * from this value.
   */
  private long firstPreloadTime = 0;
  /**
   * Rescheduling window in ms; setUp replaces it only with a non-negative value.
   */
  private long preloadTimeoutMs = 60000L;
  /**
   * Cap on ads requested per preload pass, read from the placement group's settings.
   */
  private int maxPreload = 1;

  public CEAdBreak adBreak = null;

  public AdBreakAdapter adapter = null;

  private InternalRequestInfo requestInfo = null;

  public AdPreloader(Context context, boolean verbose) {
    this.context = context;
    this.verbose = verbose;
    this.adManager = AdApi.getInstance(this.context);
    this.handler = new Handler(this.context.getMainLooper());
  }

  /**
   * True when the configuration is invalid, the preloader was canceled, or the adapter reports the
   * break filled.
   */
  public synchronized boolean needsPreload() {
    boolean rtn = (!this.valid || this.canceled || this.adapter.filled);
    if (this.verbose && rtn && this.adapter != null) {
      Logger.debug(this.adapter.toString());
    }
    return rtn;
  }

  /**
   * requestInfo is stored before applyConfig because applyConfig writes the placement group name
   * into it, and tryPreload does nothing while it is null.
   */
  public synchronized void setUp(String placement, CEAdBreak adBreak, long preloadTimeoutMs, InternalRequestInfo requestInfo) {
    this.requestInfo = requestInfo;

    if (this.applyConfig(placement, adBreak, preloadTimeoutMs) == 0) {
      this.tryPreload();
    }
  }

  /**
   * Loads everything tryPreload and requestAd depend on and returns 0 on success. It returns 6 for
   * a null or unknown placement, 7 after cancel, 11 when serving is off, 5 without a placement
   * registry, 12 without serving or group settings, and 15 when no adapter can be built.
   */
  private int applyConfig(String placement, CEAdBreak adBreak, long preloadTimeoutMs) {
    if (this.verbose) {
      Logger.debug("setup");
    }
    if (placement == null) {
      this.valid = false;
      if (this.verbose) {
        Logger.info("placement is null");
      }
      return 6;
    } else {
      this.placementName = placement;
    }

    // A supplied break is kept only when useAdBreak is set; otherwise the default break below is
    // built.
    if (this.useAdBreak) {
      this.adBreak = adBreak;
    } else {
      this.adBreak = null;
    }

    if (this.canceled) {
      if (this.verbose) {
        Logger.info("is canceled");
      }
      return 7;
    }

    this.servingConfig = this.adManager.getAdSettings();
    if (this.adManager.adCore != null) {
      this.hierarchy = this.adManager.adCore.placementRegistry;
    }

    if (this.servingConfig != null && this.servingConfig.groupSettings != null) {
      if (!this.servingConfig.isServing()) {
        this.valid = false;
        if (this.verbose) {
          Logger.info("ad not serving");
        }
        return 11;
      }

      if (this.hierarchy == null) {
        this.valid = false;
        if (this.verbose) {
          Logger.info("hierarchy not ready");
        }
        return 5;
      }

      AdPlacement placementV2 = this.adManager.getPlacement(this.placementName);
      if (placementV2 == null) {
        if (this.verbose) {
          Logger.info("invalid placement");
        }
        this.valid = false;
        return 6;
      }

      this.placementGroupName = placementV2.groupName;
      if (this.requestInfo != null) {
        this.requestInfo.setPlacementGroupName(placementGroupName);
      }

      this.maxPreload = this.servingConfig.groupSettings.get(placementV2.groupName).maxPreload;

      if (this.verbose) {
        Logger.debug("max preload [" + this.maxPreload + "]");
      }

      // Whenever no break was kept, a default break is built here, so AdBreakAdapter.create always
      // receives one.
      if (this.adBreak == null) {
        this.adBreak = new CEAdBreak();
        this.adBreak.setType(1);
        this.adBreak.setDefaultNonSkippableTime(-1);
      }

      // A negative argument keeps the current window, which is 60000 ms by default.
      if (preloadTimeoutMs >= 0) {
        this.preloadTimeoutMs = preloadTimeoutMs;
      }

      this.adapter = AdBreakAdapter.create(this.adBreak);
      this.valid = (this.adapter != null);

      if (this.valid) {
        if (this.verbose) {
          Logger.debug("create [" + this.adapter.toString() + "]");
        }
      } else {
        return 15;
      }
      return 0;
    } else {
      this.valid = false;
      if (verbose) {
        Logger.info("config not ready");
      }
      return 12;
    }
  }

  /**
   * Not synchronized itself; every caller in this class (setUp, updateProgress, stopAutoRefresh
   * and refreshTask) holds the instance lock.
   */
  final void tryPreload() {
      if (this.valid && !this.canceled && this.requestInfo != null) {
        if (this.adapter.filled) {
          return;
        }

        long now = this.adManager.getElapsedTime();
        // Throttle: an attempt at now = 5400 right after one at 4700 returns without preloading or
        // scheduling.
        if (now - this.lastPreloadTime < 1000) {
          return;
        }
        this.lastPreloadTime = now;

        // Fresh demand and supply let the adapter recompute how many ads the break still lacks.
        RtbInfo rtbInfo = this.adManager.adBreakController.getRtbInfo(this.requestInfo);
        this.adapter.update(rtbInfo.demand, rtbInfo.supply);

        if (this.verbose) {
          Logger.debug(this.adapter.toString());
        }

        // With nothing remaining the pass returns before scheduling, so the refresh loop stops
        // until something calls tryPreload again.
        int finalDep = this.adapter.remaining;
        if (finalDep == 0) {
          return;
        }

        // For example, remaining 3 with maxPreload 1 asks for a single ad now, and later refreshes
        // pick up the rest.
        finalDep = Math.min(finalDep, this.maxPreload);

        if (this.verbose) {
          Logger.debug("finalDep[" + finalDep + "]");
        }

        this.requestInfo.setPreloadCount(finalDep);
        this.adManager.preloadInternal(new InternalRequestInfo[]{requestInfo}, 1);

        // keep rescheduling until the preload timeout has elapsed since the first preload
        if (this.firstPreloadTime == 0 || now - this.firstPreloadTime <= this.preloadTimeoutMs) {
          // stopAutoRefresh and cancel clear autoRefresh, after which a pass still preloads but
          // posts no refresh.
          if (this.autoRefresh) {
            this.refreshScheduled = true;
            long delay = this.slowRefresh ? 30000L : 5000L;
            this.handler.postDelayed(this.refreshTask, delay);

            // Because the window starts at the first scheduling pass, with the 60000 ms default a
            // pass at first + 61000 no longer reschedules.
            if (this.firstPreloadTime == 0) {
              this.firstPreloadTime = now;
            }
          }
        }
      }
    }

  /**
   * Called as the ad video plays, so the break is kept filled while it runs.
   */
  public synchronized void updateProgress() {
    this.tryPreload();
  }

  /**
   * autoRefresh is cleared before the final tryPreload, so that pass preloads once without posting
   * a new refresh.
   */
  public synchronized void stopAutoRefresh() {
    this.autoRefresh = false;
    this.cancelRefresh();
    this.tryPreload();
  }

  /**
   * refreshScheduled tracks whether the task is posted, so repeated calls do nothing.
   */
  final void cancelRefresh() {
    if (this.refreshScheduled) {
      this.handler.removeCallbacks(this.refreshTask);
      this.refreshScheduled = false;
    }
  }

  /**
   * Runs on the main looper under the instance lock. It clears refreshScheduled before tryPreload,
   * which may post it again, and it logs exceptions instead of letting them leave the handler
   * callback.
   */
  private Runnable refreshTask = new Runnable() {
    @Override
    public final void run() {
      try {
        synchronized (AdPreloader.this) {
          if (AdPreloader.this.verbose) {
            Logger.info("preloader [" + AdPreloader.this.refreshScheduled + "][" + AdPreloader.this.autoRefresh + "]");
          }
          AdPreloader.this.refreshScheduled = false;
          AdPreloader.this.tryPreload();
        }
      } catch (Exception e) {
        Logger.error(e);
      }
    }
  };

  /**
   * Stops pending refreshes, then sets status 7 when canceled or reconfigures when invalid,
   * writing any nonzero applyConfig code into reqState.status. Only a valid preloader asks the
   * controller for an ad, and a served ad is passed to the adapter.
   */
  public synchronized Ad2 requestAd(String reqId, int timeout, RequestState reqState, InternalRequestInfo requestInfo) {
    Ad2 rtn = null;

    this.cancelRefresh();

    if (this.canceled) {
      reqState.status = 7;
    } else if (!this.valid) {
      int err = this.applyConfig(this.placementName, this.adBreak, this.preloadTimeoutMs);
      if (err != 0) {
        reqState.status = err;
      }
    }

    if (this.valid) {
      rtn = this.adManager.adBreakController.requestAd(reqId, this.placementName, timeout, reqState, requestInfo);
      if (rtn != null) {
        this.adapter.onAdServed(rtn);
      }
    }

    if (this.verbose) {
      Logger.info(
      "request isValid[" + this.valid + "]isCancel[" + this.canceled + "]success[" + (rtn != null) + "]");
    }
    return rtn;
  }

  /**
   * A configuration failure goes to cb.onAdFailed right away; otherwise refresh is cancelled only
   * when the controller calls back, and results that arrive after cancel are dropped without
   * notifying cb.
   */
  public synchronized void requestAdAsync(String reqId, long callTime, int timeout, final AdRequestCallback cb, InternalRequestInfo requestInfo) {

    if (!this.valid) {
      int err = this.applyConfig(this.placementName, this.adBreak, this.preloadTimeoutMs);
      if (err != 0) {
        this.cancelRefresh();
        cb.onAdFailed(err);
        return;
      }
    }

    this.adManager.adBreakController.requestAdAsync(reqId, this.placementName, timeout, new LoadCallback() {
      @Override
      public void onLoaded(Ad2 adUnit) {
        AdPreloader.this.cancelRefresh();
        if (!AdPreloader.this.canceled) {
          AdPreloader.this.adapter.onAdServed(adUnit);
          cb.onAdLoaded(adUnit);
        }
      }

      @Override
      public void onFailed(int error) {
        AdPreloader.this.cancelRefresh();
        if (!AdPreloader.this.canceled) {
          cb.onAdFailed(error);
        }
      }
    }, callTime, requestInfo);
  }

  /**
   * Final: nothing in this class resets canceled, so a later setUp stops in applyConfig and
   * requestAd reports status 7.
   */
  public synchronized void cancel() {

    this.canceled = true;
    this.autoRefresh = false;
    this.cancelRefresh();

    this.valid = false;
    this.context = null;
    this.placementName = null;
    this.adBreak = null;
  }
}
