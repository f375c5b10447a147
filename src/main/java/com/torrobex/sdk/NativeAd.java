/*
 * Wraps a NativeAd2 engine. The constructor builds one RequestInfo for the placement and the
 * engine that uses it; loadAd stores the timeout on both the request and this object; every getter
 * and Ad override reads from the engine. setAdListener puts an adapter on the engine that turns
 * each engine event into a call on the app's listener. Each call is routed through deliver, which
 * either calls now or posts to the main looper, and through run, which logs listener exceptions.
 * MediaView hands the engine to its own controller for playback, and downloadAndDisplayImage fills
 * an ImageView from an Image.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.MediaViewController;
import com.elderix.sdk.NativeAd2;
import com.torrobex.sdk.util.ErrorLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * A native ad for the app's own layout: title, body, call to action and icon to show, a
 * MediaView for its image or video, and the app's view registered for clicks. Listener calls come
 * on the main thread (at once when the load had no timeout, posted otherwise).
 */
public class NativeAd extends Ad {

    /** An image of the ad: a ready view, or a URL with its size. */
    public static class Image {
        private final View view;
        private final String url;
        private final int width;
        private final int height;

        /**
         * Only one of view and url is ever set; this constructor leaves url null and the other
         * leaves view null.
         */
        public Image(View view, int width, int height) {
            this.view = view;
            this.url = null;
            this.width = width;
            this.height = height;
        }

        public Image(String url, int width, int height) {
            this.view = null;
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public View getView() {
            return view;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Shows the ad's image or video. Options: AUTO_CONTROL_VOLUME, HIDE_WIFITAG, HIDE_SPEAKER,
     * HIDE_COUNTDOWN, VIDEO_AUTO_REPEAT, HIDE_AD_ICON, SILENT_START (Booleans).
     */
    public static class MediaView extends RelativeLayout {
        private final MediaViewController controller;

        public MediaView(Context context, Map<String, Object> options) {
            super(context);
            // The controller gets this layout to fill and the options map exactly as passed.
            this.controller = new MediaViewController(context, this, options);
        }

        public void setNativeAd(NativeAd ad) {
            if (ad != null) {
                // Null is ignored, so the controller keeps whatever ad it already had.
                controller.attachNativeAd(ad.engine);
            }
        }

        public boolean isMute() {
            // Reports muted while the controller has no ad view yet.
            return controller.adView == null || controller.adView.isMuted();
        }

        public void mute() {
            controller.mute();
        }

        public void unmute() {
            controller.unmute();
        }

        public void destroy() {
            controller.destroy();
        }
    }

    private final NativeAd2 engine;
    private final RequestInfo requestInfo;
    /**
     * Bound to the main looper, so posted listener calls always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAd(Context context, String placement) {
        this.requestInfo = new RequestInfo();
        this.requestInfo.setPlacement(placement);
        this.engine = new NativeAd2(context, requestInfo);
    }

    private void deliver(final Runnable call) {
        // The call is synchronous only when the last loadAd used timeout 0 and the event arrives
        // on the main thread; the listener then runs inside the engine's call. With timeout 500,
        // for example, the call is always posted, even from the main thread, and runs after the
        // current main-thread work.
        if (timeout == 0 && isMainThread()) {
            run(call);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NativeAd.run(call);
                }
            });
        }
    }

    private static void run(Runnable call) {
        // Catching here stops an exception from the app's listener from reaching the engine or the
        // main looper; it is only logged.
        try {
            call.run();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /** A null listener is ignored; the last one set stays. */
    public void setAdListener(final AdListener listener) {
        if (listener == null) {
            return;
        }
        // The app's listener always receives this facade, never the engine.
        final NativeAd self = this;
        engine.setAdListener(new __AdListener() {
            @Override
            public void onError(final AdError error) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(self, error);
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(self);
                    }
                });
            }

            @Override
            public void onAdClicked() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked(self);
                    }
                });
            }

            @Override
            public void onAdImpression() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdImpression(self);
                    }
                });
            }

            @Override
            public void onAdMute() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdMute(self);
                    }
                });
            }

            @Override
            public void onAdUnmute() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdUnmute(self);
                    }
                });
            }

            @Override
            public void onVideoStart() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoStart(self);
                    }
                });
            }

            @Override
            public void onVideoEnd() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoEnd(self);
                    }
                });
            }

            @Override
            public void onVideoProgress(final int current, final int total) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // The engine reports current then total; the app's listener gets total
                        // first.
                        listener.onVideoProgress(self, total, current);
                    }
                });
            }

            @Override
            public void onAdDismiss() {
            }
        });
    }

    /** timeout 0 answers from the ads already prefetched; otherwise waits up to timeout ms. */
    public void loadAd(long timeout) {
        // The request carries the timeout to the engine; the field copy decides how deliver
        // dispatches events.
        requestInfo.setTimeout(timeout);
        this.timeout = timeout;
        engine.load(requestInfo);
    }

    public String getAdTitle() {
        return engine.getTitle();
    }

    public String getAdBody() {
        return engine.getBody();
    }

    public String getAdCallToAction() {
        return engine.getCallToAction();
    }

    public Image getAdIcon() {
        return engine.getAdIcon();
    }

    public void registerViewForInteraction(View view) {
        engine.registerViewForInteraction(view);
    }

    public void unregisterView() {
        engine.unregisterView();
    }

    /** Shows the image in the view: its own view's drawable, or the picture at its URL. */
    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        // When the view is an ImageView, its drawable is shared at once on the caller's thread.
        // Any other view with no URL leaves the target unchanged.
        if (image.getView() instanceof ImageView) {
            imageView.setImageDrawable(((ImageView) image.getView()).getDrawable());
            return;
        }
        final String url = image.getUrl();
        if (url == null) {
            return;
        }
        // Each call starts a new thread that fetches and decodes the image; the result is posted
        // to the main thread, where views may be touched.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A stream that can't be decoded as an image gives null and leaves the view as
                    // it was; network errors are logged.
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }).start();
    }

    @Override
    public void destroy() {
        // The view is unregistered before the engine is destroyed, so it is released while the
        // engine still exists.
        engine.unregisterView();
        engine.destroy();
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

    @Override
    public void setSize(Rect size) {
        engine.setViewBounds(size);
    }

    @Override
    public Rect getSize() {
        return engine.getViewBounds();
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

    @Override
    public String getVideoCoverPath(Context context) {
        return engine.getVideoCoverPath(context);
    }

    @Override
    public JSONObject getExtra() {
        return engine.getExtra();
    }
}
