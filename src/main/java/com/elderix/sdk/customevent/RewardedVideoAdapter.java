/*
 * Adapts a rewarded-video custom event, loaded by reflection, to the base custom event. loadAd
 * builds a listener that drops every callback once the adapter is destroyed and forwards the rest
 * to the inherited notify methods. It then posts the request through postToMain. destroy calls the
 * event's onDestroy and then release, and there is no view to return.
 */
package com.elderix.sdk.customevent;

import android.view.View;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.CECustomEventRewardedVideo;
import com.torrobex.sdk.CECustomEventRewardedVideoListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public final class RewardedVideoAdapter extends BaseCustomEvent {

    /**
     * Null when reflection failed; loadAd and destroy then only report a reflection error.
     */
    public CECustomEventRewardedVideo rewardedVideo = null;

    public RewardedVideoAdapter(AdRequest adRequest) {
        super(adRequest);

        // Stays null if sdkPackage or the class name is null or the class cannot be built.
        this.rewardedVideo = (CECustomEventRewardedVideo) ReflectionFactory.createInstance(CECustomEventRewardedVideo.class, sdkPackage, adRequest.className);
    }

    @Override
    public void loadAd() {
        if (this.rewardedVideo != null) {
            final CECustomEventRewardedVideoListener listener = new CECustomEventRewardedVideoListener() {
                @Override
                public void onAdLoaded(JSONObject data) {
                    if (destroyed) {
                        return;
                    }

                    // No image URLs apply here, so the first argument is an empty object and the
                    // network's data is passed as the extra.
                    notifyLoaded(new JSONObject(), data);
                }

                @Override
                public void onAdShown() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdShown();
                }

                @Override
                public void onAdDismissed() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdDismissed();
                }

                @Override
                public void onAdRewarded(String rewardName, String rewardUrl,
                                         int amount) {
                    if (destroyed) {
                        return;
                    }

                    // The reward name, URL and amount are not passed on; listeners learn only that
                    // a reward happened.
                    notifyAdRewarded();
                }

                @Override
                public void onAdFailed(CustomEventError customEventError) {
                    if (destroyed) {
                        return;
                    }

                    // The error goes to dispatchError before the failure listeners are told.
                    dispatchError(customEventError, false);

                    notifyAdFailed(customEventError);
                }

                @Override
                public void onAdClicked() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdImpression();
                }

                @Override
                public void onAdMute() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdMute();
                }

                @Override
                public void onAdUnmute() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdUnmute();
                }

                @Override
                public void onAdStart() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdStart();
                }

                @Override
                public void onAdEnd() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdEnd();
                }

                @Override
                public void onAdProgress(long totalMills, long currentMills) {
                    if (destroyed) {
                        return;
                    }

                    notifyAdProgress(totalMills, currentMills);
                }
            };

            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted thread skips the request silently.
                        if (!Thread.currentThread().isInterrupted()) {
                            // Unlike the native request, no ad size is passed.
                            rewardedVideo.requestAd(context, listener, localParams, serverParams);
                        }
                    } catch (Throwable t) {
                        // Any throwable from requestAd is reported as an API error and logged
                        // here.
                        reportApiError();
                        Logger.logException(t);
                    }
                }
            });
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        if (this.rewardedVideo != null) {
            try {
                // If onDestroy throws, rewardedVideo stays set and release is not called; the
                // throwable is only logged.
                this.rewardedVideo.onDestroy();
                this.rewardedVideo = null;

                super.release();
            } catch (Throwable t) {
                Logger.logException(t);
            }
        } else {
            // A second destroy lands here too, since the first cleared rewardedVideo.
            reportReflectionError();
        }
    }

    @Override
    public View getView() {
        // Rewarded video supplies no view to embed.
        return null;
    }
}
