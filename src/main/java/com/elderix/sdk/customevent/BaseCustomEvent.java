/*
 * Base for adapters that create a class by reflection, load an ad through it and relay the
 * outcome. The load result reaches listener at most once, through the request's handler.
 * canDispatch flips the started flag on the first attempt, so whichever of notifyLoaded,
 * dispatchError or the report methods runs first wins, and the rest are dropped. Ongoing events
 * such as clicks, impressions and playback go to config on the main looper; exceptions thrown by
 * that app code are printed, not rethrown. release sets destroyed and drops the references, and
 * subclasses check destroyed to ignore adapter callbacks after that.
 */
package com.elderix.sdk.customevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCustomEvent {

    static String reflectionErrorMessage    = "custom event reflection exception";
    static String apiErrorMessage           = "custom event api exception";

    static String invalidViewMessage        = "custom event return invalid view";
    static String invalidNativeAdMessage    = "custom event return invalid native ad";

    /**
     * Used by reportReflectionError and reportApiError; these errors pass through dispatchError
     * with force set, so they are not remapped into the 101 to 105 range.
     */
    static int reflectionErrorCode  = 203;
    static int apiErrorCode         = 204;
    static int defaultErrorCode     = 1;

    /**
     * Key under which notifyLoaded nests the adapter's extra info in the result object.
     */
    static String extraKey = "custom_event_extra";

    Context context;
    CEAdSize adSize;
    /**
     * Read when each posted event runs, not when it is posted; a null here drops the event
     * silently.
     */
    public AdEventListener config;

    Map<String, Object> serverParams;
    Map<String, Object> localParams;

    private Handler handler     = null;
    /**
     * Gets the one load result; it is cleared after delivery, so no second result reaches it.
     */
    public AdResultListener listener = null;
    public Boolean muted = false;

    /**
     * Latch for the load result: once it is true, canDispatch returns false from then on.
     */
    private AtomicBoolean started       = new AtomicBoolean(false);
    /**
     * Posts ongoing events and adapter requests to the main thread; it is null after release, so
     * the notify methods must not be called then.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    static final String SDK_PACKAGE = "com.torrobex.sdk";
    /**
     * Passed by subclasses to ReflectionFactory together with the class name.
     */
    String sdkPackage = SDK_PACKAGE;

    /** The package the adapter classes are loaded from. */
    public static String getSdkPackage() {
        return SDK_PACKAGE;
    }

    /**
     * Set by release; subclass listener callbacks return early once it is true.
     */
    boolean destroyed = false;

    public abstract void loadAd();
    public abstract void destroy();
    public abstract View getView();

    /**
     * Copies each top-level key of both parameter objects into the maps. A null serverParams or
     * localParams throws inside the try and is logged. The maps are then left empty, or hold only
     * the server keys if localParams alone is null.
     */
    public BaseCustomEvent(final AdRequest request) {

        this.context = request.context;
        this.adSize = request.adSize;
        this.muted  = request.muted;
        this.handler = request.handler;

        this.serverParams = new HashMap<>();
        this.localParams = new HashMap<>();

        final JSONObject serverP    = request.serverParams;
        final JSONObject localP     = request.localParams;

        try {
            Iterator<String> iterator = serverP.keys();
            while (iterator.hasNext()) {

                final String key = iterator.next();
                this.serverParams.put(key, serverP.get(key));
            }

            iterator = localP.keys();
            while (iterator.hasNext()) {

                final String key = iterator.next();
                this.localParams.put(key, localP.get(key));
            }
        } catch (Exception e) {

            Logger.logException(e);
        }
    }

    /**
     * Reported as CustomEventError(101, 1, errMsg). force is true because canDispatch has already
     * set the latch, and a second check would fail.
     */
    final void reportError (final String errMsg) {

        if (this.canDispatch()) {

            this.dispatchError(new CustomEventError(101, defaultErrorCode, errMsg), true);
        }
    }

    final void reportApiError() {

        if (this.canDispatch()) {

            this.dispatchError(new CustomEventError(apiErrorCode, apiErrorMessage), true);
        }
    }

    public final void reportReflectionError() {

        if (this.canDispatch()) {

            this.dispatchError(new CustomEventError(reflectionErrorCode, reflectionErrorMessage), true);
        }
    }

    /**
     * Delivers success on the request's handler. When ext is non-null, it is nested under
     * custom_event_extra in adInfo, or in a new object when adInfo is null. Any exception,
     * including one thrown by the listener, is logged.
     */
    final void notifyLoaded(final JSONObject adInfo, final JSONObject ext) {

        if (this.canDispatch()) {
            this.postToListener(new Runnable() {
                @Override
                public final void run() {
                    try {

                        final JSONObject result = adInfo != null ? adInfo : new JSONObject();
                        if (ext != null) {

                            try {

                                result.put(extraKey, ext);
                            } catch (JSONException jsonException) {
                                Logger.logException(jsonException);
                            }
                        }
                        listener.onLoaded(result);
                        // Drops the listener so it gets no second callback.
                        listener = null;
                    } catch (Exception e) {

                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * With force false, the latch is checked here and codes outside 101 to 105 are wrapped: an
     * adapter error with code 7 reaches the listener as CustomEventError(101, 7, "Undefined error
     * code"). With force true, the caller has already taken the latch and the error passes
     * unchanged, so 203 and 204 survive.
     */
    final void dispatchError(final CustomEventError error, final boolean force) {

        if (force || this.canDispatch()) {
            final int customEventErrCode = error.getErrorCode();

            final CustomEventError resolved = !force && (customEventErrCode < 101 || customEventErrCode > 105) ?
                    new CustomEventError(101, customEventErrCode, "Undefined error code") :
                    error;

            this.postToListener(new Runnable() {
                @Override
                public final void run() {
                    try {

                        listener.onFailure(resolved);
                        listener = null;
                    } catch (Exception e) {

                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Any Throwable from posting, including a null handler after release, becomes an API error
     * report, which goes out only if no result has been reported yet.
     */
    final void postToMain(final Runnable runnable) {

        try {
            this.mainHandler.post(runnable);
        } catch (Throwable e) {

            this.reportApiError();
            Logger.logException(e);
        }
    }

    /**
     * A failed post is only logged, so the result is lost while the latch stays set.
     */
    private void postToListener(final Runnable runnable) {
        try {

            this.handler.post(runnable);
        } catch (Exception e) {

            Logger.logException(e);
        }
    }

    // only the first result is reported; later calls are ignored
    private boolean canDispatch() {

        // The latch is taken before the null checks, so a first call with no listener or handler
        // still uses up the single dispatch.
        return this.started.compareAndSet(false, true) && this.listener != null && this.handler != null;
    }

    /**
     * Clears the load listener but leaves config set, so DestroyCallback can still reach it
     * afterwards. The maps are cleared and then nulled, so release must run only once.
     */
    public final void release() {

        this.destroyed = true;

        this.context        = null;
        this.adSize         = null;
        this.handler        = null;
        this.listener       = null;

        this.serverParams.clear();
        this.serverParams    = null;
        this.localParams.clear();
        this.localParams     = null;

        this.mainHandler     = null;
    }

    /**
     * Runs on the main looper. config is null-checked inside the posted task, and any Throwable
     * from the app callback is printed so it cannot escape into the looper. The notify methods
     * below all follow this pattern.
     */
    protected final void notifyAdFailed(final CustomEventError error) {

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    if (config != null) {
                        config.onAdFailed(error);
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdClicked() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdClicked();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdImpression() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdImpression();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdMute() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdMute();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdUnmute() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdUnmute();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdStart() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdStart();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdEnd() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdEnd();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    /**
     * progress and duration are passed to config unchanged.
     */
    protected final void notifyAdProgress(final long progress, final long duration) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdProgress(progress, duration);
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    /**
     * Sent by the interstitial adapter for its shown event.
     */
    protected final void notifyAdShown() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdShown();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    /**
     * Show was called but the adapter holds no loaded ad: the show fails and the ad counts as
     * dismissed, so the app goes on.
     */
    public final void handleMissingAd() {
        // Uses the API error code. The failure is posted first, and the main looper runs posts in
        // order, so config sees it before the dismissal.
        notifyAdFailed(new CustomEventError(apiErrorCode, "no loaded ad to show"));
        notifyAdDismissed();
    }

    protected final void notifyAdRewarded() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdRewarded();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }

    protected final void notifyAdDismissed() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config != null) {
                        config.onAdDismissed();
                    }
                } catch (Throwable userException) {
                    userException.printStackTrace();
                }
            }
        });
    }
}
