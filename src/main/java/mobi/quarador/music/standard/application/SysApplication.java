/*
 * Boots the app and then serves as a process-wide store of session state. `onCreate` first loads
 * the bundled config and either clears or loads the cached config. It then starts background
 * config downloads and blocks for up to 10 seconds on those that have no cache, sets up the SDKs,
 * the image loader, screen metrics and the shared background bitmap, and fills the tracking
 * profile from preferences. Login, subscription, artist, notification and fan-feed-hide state live
 * in fields that mirror default SharedPreferences keys, read lazily and written through on change.
 * A login runs `doStuffAfterLogin`, then `finishLogin`, then `fetchUserData`. The class also hands
 * out a shared OkHttp client, rebuilt whenever the auth header changes, and a lazily created
 * Netroid request queue.
 */
package mobi.quarador.music.standard.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import com.facebook.appevents.AppEventsLogger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKit;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.torrobex.sdk.I2WAPI;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtelin.SourceInfo;
import com.evtelin.UserProfile;
import com.evtelin.trackers.Tracker;

import io.swagger.client.billing.model.BillingProductDetail;
import io.swagger.client.device.model.DeviceCreateOrUpdateOwnDeviceResponse;
import io.swagger.client.membership.model.ServiceTicket;
import io.swagger.client.membership.model.ServiceTicketContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import quarador.android.a878.R;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.provider.AlbumProvider;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.IgnoreErrorCallback;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.config.AdConfigManager;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.config.PromotionConfig;
import mobi.quarador.music.config.StoreConfig;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.listener.PlaybackListener;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.architecture.CreditViewModel;
import mobi.quarador.music.standard.architecture.FanFeedListViewModel;
import mobi.quarador.music.standard.architecture.FeedPostsViewModel;
import mobi.quarador.music.standard.architecture.HideFansViewModel;
import mobi.quarador.music.standard.architecture.PlayMusicViewModel;
import mobi.quarador.music.standard.event.ActionEvent;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.LoadingEvent;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.event.TypedEvent;
import mobi.quarador.music.standard.event.VisibleEvent;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.eventQueue.NetworkType;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.ProductItem;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.session.SessionTracker;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.AESDecrypt;
import mobi.quarador.music.standard.util.AccountCallback;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.InstanceIdTokenHelper;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.MusicNotificationManager;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.UserPrefs;
import mobi.quarador.music.standard.util.ads.AdConfigUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.audio.AudioUtils;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import mobi.quarador.music.standard.video.EMVideoManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the Google API client callbacks so that the profile lookup started in `onCreate` for
 * Google-authenticated users can report back through `onConnected`.
 */
public class SysApplication extends MultiDexApplication implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Assigned at the start of `onCreate`, so `getInstance` returns null before that point in the
     * process lifetime.
     */
    private static SysApplication instance = null;
    /**
     * The synchronized wrapper serializes individual get and put calls; iterating over the map
     * still requires holding the map's own lock.
     */
    public static Map<String, String> sharedStringMap = Collections.synchronizedMap(new HashMap<>());
    public static boolean ready = false;

    public static SysApplication getInstance() {
        return instance;
    }

    /**
     * Builds a throwaway EGL display, pbuffer surface and GLES 1 context only because
     * `GL_MAX_TEXTURE_SIZE` can be queried only while a context is current. Any exception, or a
     * reported size of 0, falls back to 1024.
     */
    public static int getMaxTextureSize() {
        int[] maxTextureSize = new int[1];
        int[] version = new int[2];
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();

            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            // Initializes the display and writes the EGL major and minor version into the two
            // slots of `version`.
            egl.eglInitialize(display, version);

            // Requests an RGB colour buffer at level 0 that can back a pbuffer surface; `EGL_NONE`
            // terminates the attribute list.
            int[] attributes = new int[]{
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configurations = new EGLConfig[1];
            int configurationssNumber[] = new int[1];
            // Asks for at most one matching config, and the first one is used below.
            egl.eglChooseConfig(display, attributes, configurations, 1, configurationssNumber);

            EGLConfig config = configurations[0];

            int[] surfaceAttributes = new int[]{
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };

            // A 64×64 offscreen surface is enough because it exists only so that the context below
            // can be made current.
            EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes);

            // Requests a version 1 client context to match the `GLES10` call used for the query.
            int[] contextAttributes = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL14.EGL_NONE
            };

            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
            // The context must be current before `glGetIntegerv`. Otherwise the query does not
            // fill the array, it stays 0, and the 1024 fallback is returned.
            egl.eglMakeCurrent(display, surface, surface, context);

            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

            // Unbinds the context before destroying the surface and context, then terminates the
            // display, so nothing created for the query outlives this method.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);

            // For example, a device reporting 4096 returns 4096, while a driver that leaves the
            // slot at 0 yields 1024.
            return maxTextureSize[0] != 0 ? maxTextureSize[0] : 1024;
        } catch (Exception ignored) {
            return 1024;
        }
    }

    /**
     * Deletes only the plain files directly inside the cache directory and leaves subdirectories
     * intact, such as the `okhttp-cache` directory created by `getOkHttpClient`. It runs at the
     * end of every `onCreate`.
     */
    private static void clearCacheDir() {
        try {
            File dir = appContext.getCacheDir();
            if (dir != null) {
                // `listFiles` can return null for an unreadable directory; the resulting exception
                // is swallowed by the surrounding catch, so nothing is deleted in that case.
                for (File f : dir.listFiles()) {
                    if (!f.isDirectory()) {
                        f.delete();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after `super.attachBaseContext`, so the base context exists, and before `onCreate`
        // touches classes that may live in secondary dex files.
        MultiDex.install(this);
    }

    /**
     * The last dot-separated segment of the package name; for a package `p.q.a1234` this is
     * `a1234`. `onCreate` uses it as the tracking app id when it is longer than 4 characters, and
     * `isOpenProtocolUrl` parses its characters 1 to 3 as a number.
     */
    public static String shortPackageName;
    /**
     * Mirrors the `isLogin` preference. It is read twice in `onCreate` and updated by
     * `setLoggedIn`, and `isArtist` also requires it.
     */
    public static boolean loggedIn;
    /**
     * Song named by a sibling app that launched this one ("AssignedSongName" extra of the launch
     * intent); MainActivity plays it on start.
     */
    public static String assignedSongName;
    public static boolean loginPending;
    /**
     * Loaded from preferences in `onCreate`; the music and video defaults come from the config's
     * autoplay flags when the keys are absent.
     */
    public static boolean switchAllNotification, switchMusicPlayOnStart, switchVideoPlayOnStart;
    public static String account;
    /**
     * Read from the `userId` preference, with 0 when nothing is stored; `setUserId` only ever
     * stores positive values.
     */
    public static long userId;
    public static final String logTag = SysApplication.class.getSimpleName();
    /**
     * Set at the start of `onCreate`; `clearCacheDir` and `getAppVersionName` read it, so they
     * depend on `onCreate` having run.
     */
    private static Context appContext;
    /**
     * Kept static so the null check in `onCreate` lets `ImageLoader.init` run only once for the
     * process.
     */
    private static ImageLoaderConfiguration imageLoaderConfig;
    /**
     * Shared client, valid for the auth header held in `cachedToken`; `getOkHttpClient` replaces
     * it whenever a different header is requested.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Built lazily on the first call to `getGsonConverterFactory` and reused afterwards.
     */
    private static GsonConverterFactory gsonConverterFactory;
    public static String deviceInfo;
    /**
     * Set in `onCreate` from a string resource and passed to the tracker as its source name.
     */
    public static String amplitudeApiKey;
    /**
     * Null means the `isArtist` preference has not been read yet; `setArtist` overwrites it
     * together with the preference.
     */
    public Boolean isArtistCache;
    /**
     * Null until `isNotificationOn` first reads it from `UserPrefs`.
     */
    private Boolean notificationEnabled;
    /**
     * Null until `isFirstLike` reads the `isFirstLikeNotzz` preference, which defaults to true.
     */
    private Boolean firstLikeNotzz;
    /**
     * Created on the first `getRequestQueue` call and reused for the life of the process.
     */
    private RequestQueue requestQueue;
    public SessionTracker appManager;
    public static Typeface typeface;
    /**
     * The auth header the current shared `okHttpClient` was built with; it is compared on every
     * `getOkHttpClient` call.
     */
    private String cachedToken;

    // Activity Cycle Callback
    int activityCount;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        // `instance` and `appContext` are assigned before anything else because later steps, such
        // as the `getInstance().isSubscribed()` call in the tracking setup, reach the application
        // through those statics.
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // This callback set drives the background music notification from the foreground count and
        // records the latest resumed activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                if (activityCount > 0) {
                    // Any activity becoming visible removes the background notification that was
                    // shown when the last one stopped.
                    MusicNotificationManager.getInstance().cancel();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(logTag, "ActivityLifeCycle - onActivityResumed - activity: " + activity);
                // Holds the most recently resumed activity for code that needs an activity rather
                // than the application context.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(logTag, "ActivityLifeCycle - onActivityPaused - activity: " + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    // Once the last started activity stops, the app is in the background, so the
                    // background notification is shown; the next `onActivityStarted` cancels it
                    // again.
                    MusicNotificationManager.getInstance().showBackgroundNotification();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(logTag, "ActivityLifeCycle - onActivityDestroyed - activity: " + activity);
                if (activity instanceof MainActivity) {
                    // Destroying the main activity removes the notification regardless of the
                    // foreground count.
                    MusicNotificationManager.getInstance().cancel();
                }
            }
        });

        String p = getPackageName();
        int dotIndex = p.lastIndexOf(".");
        // With no dot in the name, `lastIndexOf` returns -1 and the whole package name is kept.
        shortPackageName = p.substring(dotIndex + 1);

        // Initialized before the config managers; the ad-config cache clearing below reads its
        // URLs from `ServerEnvironment`.
        ServerEnvironment.initEnvironment();
        ConfigManager.getInstance().init(getApplicationContext());
        // The bundled asset is loaded as a baseline first, so a config exists even when the cache
        // is cleared and no download completes.
        ConfigManager.getInstance().loadAsset();
        // Called exactly once because it records the current version as a side effect. A second
        // call in the same launch would always return false, so the result is reused for both
        // managers.
        boolean firstRunOfVersion = isFirstRunOfVersion();
        if (firstRunOfVersion) {
            // After an upgrade, the config cached by the previous version is discarded, leaving
            // only the bundled asset until the download finishes.
            ConfigManager.getInstance().clearCache();
        } else {
            ConfigManager.getInstance().loadCache();
        }

        AdConfigManager.getInstance().init(getApplicationContext());
        AdConfigManager.getInstance().loadAsset();
        if (firstRunOfVersion) {
            // Clears the cached entries for both variants of the ad config URL, the `false` and
            // the `true` form.
            AdConfigManager.getInstance().clearCache(ServerEnvironment.getAdConfigUrl(false), ServerEnvironment.getAdConfigUrl(true));
        } else {
            AdConfigManager.getInstance().loadCache();
        }

        HelperUtil.getInstance().init(getApplicationContext());

        // Downloads run only when a network is reported. If no cache exists, the task is queued in
        // `pendingTasks` so that `onCreate` waits for it further down. If a cache exists, the
        // download still runs but nobody waits, because the cached copy already serves the launch.
        if (isNetworkConnected()) {
            // Parallel Tasks
            if (!ConfigManager.getInstance().isCacheExists()) {
                pendingTasks.add(loadPrimaryConfigTask());
            } else {
                loadPrimaryConfigTask();
            }

            if (!AdConfigManager.getInstance().isCacheExists()) {
                pendingTasks.add(loadAdConfigTask());
            } else {
                loadAdConfigTask();
            }
        }

        Fresco.initialize(this);

        // The Facebook SDK is initialized before `AppEventsLogger.activateApp` and
        // `AccountKit.initialize`, which rely on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AccountKit.initialize(this);
        appManager = new SessionTracker();
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_type));
        if (imageLoaderConfig == null) {
            Context context = getApplicationContext();
            // Threads run 2 below normal priority. Only one size per image is kept in memory, disk
            // files are named by MD5 of the URL, the disk cache is capped at 50 MB, and tasks run
            // last-in-first-out so the newest requests load first.
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024)        // 50 Mb
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(imageLoaderConfig);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Decoded once here and shared by every `setBackgroundBitmap` call, so views do not each
        // decode the cover image.
        backgroundBitmap = loadScaledBitmap(this, screenWidth, screenHeight);

        if (isNetworkConnected()) {
            try {
                // Blocks the main thread for at most 10 seconds on the downloads that had no
                // cache. The setup work above overlaps with them. On timeout the tasks keep
                // running and launch continues with the bundled config. An empty list completes at
                // once.
                Task.whenAll(pendingTasks).waitForCompletion(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.d(logTag, "whenAllParallelTasks - InterruptedException - ex: " + e);
            }
        }
        // These singletons receive the application context here, before any screen can use them.
        AggregateManager.getInstance().attachContext(this);
        AlbumProvider.getInstance().context = getApplicationContext();
        Playlist.getInstance().context = getApplicationContext();
        ServerContentManager.getInstance().context = getApplicationContext();
        ForegroundMonitor.getInstance().context = getApplicationContext();

        AESDecrypt.getInstance().context = getApplicationContext();

        // attach MusicExoPlayer
        MusicExoPlayer.getInstance().attach(this);

        EventQueue.getInstance().init(this);
        EMVideoManager.getInstance().setContext(this);
        AmplitudeTracker.getInstance();
        SpotifyMusic.getInstance();

        // The helper's preferences are the `sp` used below for the autoplay and notification
        // switches reported to tracking.
        preferenceHelper = LayoutUtil.create(getApplicationContext());
        trackingManager = UserProfile.getInstance();
        String appId;
        // A short package segment longer than 4 characters becomes the app id. For example,
        // `q12345` is used as is, while `q123` falls back to the `app_name` string.
        if (shortPackageName.length() > 4) {
            appId = shortPackageName;
            Log.d(logTag, "appId = SysApplication.shortPackageName = " + appId);
        } else {
            appId = this.getString(R.string.app_name);
            Log.d(logTag, "appId = this.getString(R.string.app_name) = " + this.getString(R.string.app_name));
        }

        SharedPreferences sp = preferenceHelper.preferences;
        // A nonzero `autoPlayMusic` in the config makes music autoplay default to on when the user
        // never changed the switch.
        boolean musicAutoDefault = ConfigManager.getInstance().getAutoPlay().autoPlayMusic == 0 ? false : true;
        trackingManager.setAppId(appId);
        // The device UUID is the instance ID token from `getAppId`, which also stores the token
        // under `pref_app_id` the first time.
        trackingManager.setDeviceUuid(getAppId());
        trackingManager.setSubscriber(SysApplication.getInstance().isSubscribed());
        String networkType = "UNKNOWN";
        // Network type code 1 is reported as `Wifi`, code 2 as `Carrier`, and any other value
        // leaves `UNKNOWN`.
        switch (NetworkType.getNetworkType(SysApplication.getInstance().getApplicationContext())) {
            case 1:
                networkType = "Wifi";
                break;
            case 2:
                networkType = "Carrier";
                break;
            default:
                break;
        }
        trackingManager.setNetworkType(networkType);
        trackingManager.setSpotify(SpotifyMusic.getSharedInstance().isSpotifyInstalled());
        trackingManager.setMute(AudioUtils.getInstance().isSilentMode(this));
        // These fields read the same keys as the static switches set near the end of `onCreate`.
        // The video default here is true, while the static switch takes its default from the
        // config.
        trackingManager.setVideoAuto(sp.getBoolean("switch_video_play_on_start", true));
        trackingManager.setMusicAuto(sp.getBoolean("switch_music_play_on_start_2", musicAutoDefault));
        trackingManager.setNotification(sp.getBoolean("switch_all_notification", true));
        // Read here so the tracking block below can branch on it; it is read again with the same
        // key further down.
        loggedIn = PreferenceManager.getDefaultSharedPreferences(SysApplication.this).getBoolean("isLogin", false);
        trackingManager.setAdmin(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("admin", false));
        trackingManager.setVerified(loggedIn);
        trackingManager.setGooglePlay(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));
        if (loggedIn) {
            trackingManager.setGender(UserPrefs.getGender(getApplicationContext()));
            trackingManager.setAge(UserPrefs.getAgeStr(getApplicationContext()));
            trackingManager.setMemberCode(HelperUtil.getInstance().getUserAccount());
            trackingManager.setDisplayName(getMyNickName());
            trackingManager.setUserId(String.valueOf(sp.getLong("userId", 0)));
            // Detection order: a current Facebook token wins, then a phone AccountKit token,
            // otherwise the stored `authSrc` preference is used, defaulting to `UNKNOWN`. Only the
            // first two cases write the preference.
            if (AccessToken.getCurrentAccessToken() != null) {
                trackingManager.setAuthSource("Facebook");
                UserPrefs.setAuthSrc(getApplicationContext(), "Facebook");
            } else if (AccountKit.getCurrentAccessToken() != null) {
                trackingManager.setAuthSource("Phone");
                UserPrefs.setAuthSrc(getApplicationContext(), "Phone");
            } else {
                String authSrc = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("authSrc", "UNKNOWN");
                trackingManager.setAuthSource(authSrc);
            }
            // A profile lookup runs only when gender or age is still `UNKNOWN`, so once both are
            // known no request is made on later launches.
            if (trackingManager.getAuthSource().equalsIgnoreCase("Facebook")) {
                if (UserPrefs.getGender(getApplicationContext()).equalsIgnoreCase("UNKNOWN") || UserPrefs.getAgeStr(getApplicationContext()).equalsIgnoreCase("UNKNOWN")) {
                    // Runs asynchronously. It asks for gender and age range, but the callback
                    // stores only the gender.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // On error `object` may be null, so the result is read only when the
                            // response has no error.
                            if (response.getError() == null) {
                                String gender = object.optString("gender");
                                UserPrefs.setGender(getApplicationContext(), gender);
                                trackingManager.setGender(UserPrefs.getGender(getApplicationContext()));
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "gender,age_range");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            } else if (trackingManager.getAuthSource().equalsIgnoreCase("Google")) {
                if (UserPrefs.getGender(getApplicationContext()).equalsIgnoreCase("UNKNOWN") || UserPrefs.getAgeStr(getApplicationContext()).equalsIgnoreCase("UNKNOWN")) {
                    // The Google client calls back into `onConnected` or `onConnectionFailed` of
                    // this class, which fill in age and gender.
                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(Plus.API);
                    Scope scope = Plus.SCOPE_PLUS_LOGIN;
                    builder.addScope(scope);
                    googleApiClient = builder.build();
                    googleApiClient.connect();
                }
            }
        }

        "release_env".equals("release_india_env");
        amplitudeApiKey = this.getString(R.string.amplitude_api_key_prod);

        SourceInfo cfg = SourceInfo.getInstance();
        cfg.setSourceName(amplitudeApiKey);
        cfg.setSourceId(this.getAppId());
        // `analyticsClient` exists only from here on; `setArtist`, `finishLogin` and `onConnected`
        // flush it, so those must not run before this point.
        analyticsClient = Tracker.create(this, cfg);

        // Prepare ApiCenter
        ApiCenter.getInstance();

        // Initial loading logic
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reloads login state and the settings switches into the public statics that other classes
        // read.
        loggedIn = preferences.getBoolean("isLogin", false);
        switchAllNotification = preferences.getBoolean("switch_all_notification", true);
        switchMusicPlayOnStart = preferences.getBoolean("switch_music_play_on_start_2", ConfigManager.getInstance().getAutoPlay().autoPlayMusic != 0);
        switchVideoPlayOnStart = preferences.getBoolean("switch_video_play_on_start", ConfigManager.getInstance().getAutoPlay().autoPlayVideo != 0);
        // Stays 0 when no user id was ever stored; `setUserId` ignores non-positive ids, so it
        // cannot be reset to 0 through that setter.
        userId = preferences.getLong("userId", 0L);
        account = HelperUtil.getInstance().getUserAccount();
        Log.d(logTag, "initStatus: isLogin = " + loggedIn);
        Log.d(logTag, "initStatus: switchAllNotification = " + switchAllNotification);
        Log.d(logTag, "initStatus: switchPlayOnStart = " + switchMusicPlayOnStart);
        Log.d(logTag, "initStatus: switchVideoPlayOnStart = " + switchVideoPlayOnStart);
        Log.d(logTag, "initStatus: userId = " + userId);
        Log.d(logTag, "initStatus: account = " + account);

        ForegroundMonitor.getInstance().onCreate();

        // Each view model is created once per process with the application and exposed through the
        // public fields.
        creditViewModel = new CreditViewModel(this);
        playMusicViewModel = new PlayMusicViewModel(this);
        feedPostsViewModel = new FeedPostsViewModel(this);
        fanFeedListViewModel = new FanFeedListViewModel(this);
        hideFansViewModel = new HideFansViewModel(this);
        // Notifications are allowed only when the config's `enableMusicTab` flag is 0.
        notificationAllowed = ConfigManager.getInstance().getAutoPlay().enableMusicTab == 0;

        // A second callback set, separate from the one above, that forwards activity events to
        // `I2WAPI`.
        instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // `I2WAPI.init` runs for every created activity, not only the first one.
                I2WAPI.init(activity, false, false);

                // Creating the splash screen also triggers a preload of the `IN_CONTENT_NATIVE`
                // slot and loads the ad configuration.
                if (activity instanceof SplashActivity) {
                    I2WAPI.preload(SysApplication.this, "IN_CONTENT_NATIVE");
                    AdConfigUtil.getInstance().load();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                I2WAPI.onActivityResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                I2WAPI.onActivityPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Runs last, so every launch removes the top-level cache files left by the previous run.
        clearCacheDir();
    }

    /**
     * Field initializers run during construction, before `onCreate`, so this list exists even
     * though it is declared after `onCreate`. It holds only the downloads that `onCreate` waits
     * on.
     */
    private ArrayList<Task<String>> pendingTasks = new ArrayList<>();

    /**
     * Adapts the callback-based config fetch into a Bolts `Task`: a background thread starts the
     * fetch, and the task completes when the callback delivers content. If the callback never
     * fires, the task never completes and the wait in `onCreate` ends at its timeout.
     */
    private Task<String> loadPrimaryConfigTask() {
        TaskCompletionSource taskSource = new TaskCompletionSource<>();
        Task.callInBackground(() -> fetchPrimaryConfig(taskSource));
        return taskSource.getTask();
    }

    /**
     * Returns right away; completion comes only from the callback. A second callback invocation
     * would make `setResult` throw, because a Bolts `TaskCompletionSource` can be completed only
     * once.
     */
    private Void fetchPrimaryConfig(TaskCompletionSource taskSource) throws Exception {
        ConfigManager.getInstance().fetchPrimaryConfig(content -> {
            taskSource.setResult(content);
        });
        return null;
    }

    /**
     * Same pattern as `loadPrimaryConfigTask`, applied to the ad config fetch.
     */
    private Task<String> loadAdConfigTask() {
        TaskCompletionSource taskSource = new TaskCompletionSource<>();
        Task.callInBackground(() -> fetchAdConfig(taskSource));
        return taskSource.getTask();
    }

    private Void fetchAdConfig(TaskCompletionSource taskSource) throws Exception {
        AdConfigManager.getInstance().fetchConfig(content -> {
            taskSource.setResult(content);
        });
        return null;
    }

    /**
     * The returned task either completes with the account string or is faulted with a
     * `RuntimeException` when the account lookup reports an error, so continuations can branch on
     * `isFaulted`.
     */
    public Task<String> loadUserAccountTask() {
        TaskCompletionSource taskSource = new TaskCompletionSource<>();
        Task.callInBackground(() -> fetchUserAccount(taskSource));
        return taskSource.getTask();
    }

    private Void fetchUserAccount(TaskCompletionSource taskSource) throws Exception {
        HelperUtil.getInstance().getUserAccountAsync(new AccountCallback() {
            @Override
            public void onSuccess(String account) {
                taskSource.setResult(account);
            }

            @Override
            public void onError() {
                taskSource.setError(new RuntimeException("getUserAccountAsync - onError"));
            }
        });
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call `onTerminate` on production devices, so normal process death does
        // not reach this cancel.
        MusicNotificationManager.getInstance().cancel();
    }

    private boolean preLaunchStarted = false;
    /**
     * The flag limits `PreLaunchService` to one start per process, whatever the number of callers.
     * The intent carries the package name as its category.
     */
    public void startPreLaunchService() {
        if (preLaunchStarted) {
            return;
        }
        preLaunchStarted = true;
        Intent serviceIntent = new Intent(this, mobi.quarador.music.standard.service.PreLaunchService.class);
        serviceIntent.addCategory(getPackageName());
        startService(serviceIntent);
    }

    public void addActivity(Activity activity) {
        // Appends to `activityStack`; this class does not remove entries from it.
        activityStack.add(activity);
    }

    public List<Activity> activityStack = new LinkedList<>();
    public boolean splashShown = false;
    public boolean running = false;
    public int screenWidth;
    public int screenHeight;
    private Bitmap backgroundBitmap;
    public ProductItem mediaItem;
    public boolean isPremium;
    public List<ProductItem> itemList;
    public int counter;
    public Activity loginActivity = null;
    /**
     * Invoked once by `fetchUserData` when the user data arrives, then set to null so a later
     * refresh does not call it again.
     */
    public LoginCallback loginCallback;
    public boolean adReady = false;
    public boolean debugOverride = false;
    public boolean notificationAllowed;
    /**
     * Blocks the feed play button until the "notify_enable_wait" broadcast lifts it.
     */
    public boolean playDisabled;
    /**
     * Newest Activity inbox message id seen, loaded lazily from the "lastActionId" preference.
     */
    public long lastActionId;
    /**
     * My Music setting, reloaded from MyMusicPrefs before the playlist is drawn.
     */
    public boolean myMusicEnabled;
    /**
     * When set, the settings screen shrinks its autoplay section to two thirds of its height.
     */
    public boolean compactLayout;
    /**
     * Created lazily by `getFacebookAppEventsLogger`.
     */
    private AppEventsLogger facebookAppEventsLogger;

    public String promotionId;
    public String promotionDetail;
    public long promotionTimestamp;
    // Billing
    public ServiceTicket serviceTicket;
    public List<BillingProductDetail> billingProducts;
    public LayoutUtil preferenceHelper;
    public UserProfile trackingManager;
    public Tracker analyticsClient;
    public Activity currentActivity;
    private GoogleApiClient googleApiClient;
    public Map<String, Drawable> drawableCache;
    public DeepLinkBean appStateHelper;
    public CreditViewModel creditViewModel;
    public PlayMusicViewModel playMusicViewModel;
    public FeedPostsViewModel feedPostsViewModel;
    public FanFeedListViewModel fanFeedListViewModel;
    public HideFansViewModel hideFansViewModel;
    private TranslationUtil translationUtil;
    /**
     * Set to -1 until `isSubscribed` loads it from preferences. 1 means subscribed, and any other
     * value means not subscribed.
     */
    private int subscriptionStatus = -1;
    /**
     * Null means unknown; `setShowActionDot` sets it and persists it under `isShowActionDot`.
     */
    public Boolean showActionDot = null;
    /**
     * Null until loaded from the `fanFeedHideIds` preference or set from the server;
     * `getFanFeedHideIds` can still return null when nothing was ever stored.
     */
    private List<Long> fanFeedHideIds;
    /**
     * Maps a feed key such as `Feed-42` to that feed's posts, keyed by boost id. It lives only in
     * memory and is a plain `HashMap` without synchronization.
     */
    private Map<String, LongSparseArray<BoostEntry>> feedCache = new HashMap<>();

    /**
     * For a 1080×1920 screen this returns 1080.
     */
    public int getMinScreenDimension() {
        return Math.min(screenWidth, screenHeight);
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the source size, then a second stream is
     * decoded with a subsampling factor. A larger source uses the ratio of its shorter side. For
     * example, a 2000×3000 source on a 1080×1920 screen gives round(2000/1080) = 2. A ratio that
     * rounds to 1, such as a 1200 width, is replaced by 4.
     */
    private static Bitmap loadScaledBitmap(Context context, float destWidth, float destHeight) {
        Log.d(logTag, "getBitmapFromLocal - destWidth: " + destWidth + ", destHeight: " + destHeight);
        InputStream inputStream = context.getResources().openRawResource(R.drawable.cover_bg);

        // Determine Image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With `inJustDecodeBounds`, `decodeStream` returns null and only fills `outWidth` and
        // `outHeight`, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            inputStream.close();
        } catch (IOException e) {
            Log.e(logTag, "getBitmapFromLocal - IOException: " + e);
        }

        // The resource is reopened because the first stream was consumed and closed by the bounds
        // pass.
        inputStream = context.getResources().openRawResource(R.drawable.cover_bg);
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;
        Log.d(logTag, "getBitmapFromLocal - srcWidth: " + srcWidth + ", srcHeight: " + srcHeight);

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (srcHeight > destHeight || srcWidth > destWidth) {
            if (srcWidth > srcHeight) {
                scaleFactor = Math.round(srcHeight / destHeight);
            } else {
                // If only the height exceeds the screen, this width ratio can round to 0. For
                // example, a 500-wide source on a 1080-wide screen gives 0. `BitmapFactory` treats
                // any sample size of 1 or less as 1.
                scaleFactor = Math.round(srcWidth / destWidth);
            }

            if (scaleFactor == 1) {
                scaleFactor = 4;
            }
        }

        // Scale bitmap
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scaleFactor;
        bitmap = BitmapFactory.decodeStream(inputStream, null, options2);

        return bitmap;
    }

    /**
     * Returns true whenever the system reports an active network, without checking that network's
     * connected state. A missing or unexpected system service counts as offline.
     */
    public boolean isNetworkConnected() {
        Context context = SysApplication.this;
        Object connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager instanceof ConnectivityManager) {
            NetworkInfo networkInfo = ((ConnectivityManager) connectivityManager).getActiveNetworkInfo();
            return networkInfo != null;
        } else {
            return false;
        }
    }

    // used to prevent OutOfMemory exception
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Runs pending finalizers before asking for a collection; `System.gc` is only a request to
        // the runtime.
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    /**
     * Fills age and gender from the signed-in Google person. When both bounds of the age range are
     * positive, their midpoint is used; for example 18 and 24 give 21. Otherwise the positive
     * minimum is used, or else the maximum. Gender code 0 maps to male, 1 to female, and anything
     * else to other.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Person p = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        if (p != null) {
            Context context = SysApplication.this.getApplicationContext();
            Person.AgeRange ageRange = p.getAgeRange();
            if (ageRange != null) {
                int minAge = ageRange.getMin();
                int maxAge = ageRange.getMax();
                int age = 0;
                if (minAge > 0 && maxAge > 0) {
                    age = (minAge + maxAge) / 2;
                } else if (minAge > 0) {
                    age = minAge;
                } else {
                    age = maxAge;
                }
                UserProfile.getInstance().setAge(String.valueOf(age));
                UserPrefs.setAgeStr(context, String.valueOf(age));
            }
            Context genderContext = SysApplication.this.getApplicationContext();
            int gender = p.getGender();
            if (gender == 0) {
                UserProfile.getInstance().setGender("male");
                UserPrefs.setGender(genderContext, "male");
            } else if (gender == 1) {
                UserProfile.getInstance().setGender("female");
                UserPrefs.setGender(genderContext, "female");
            } else {
                UserProfile.getInstance().setGender("other");
                UserPrefs.setGender(genderContext, "other");
            }
            // need to flush tracker
            analyticsClient.flush();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Left empty, so on failure gender and age stay `UNKNOWN` and the next launch's `onCreate`
     * tries the lookup again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public static String getUserAgentInfo() {
        // The first comparison of two different literals is false and the second compares
        // identical literals, so the whole condition is false and an empty string is returned.
        if (!"release_env".equals("release_india_env") && !"release_india_env".equals("release_india_env")) {
            return ServerEnvironment.getUserAgentPrefix() + ",1.9332.0001,R";
        } else {
            return "";
        }
    }

    /**
     * The user agent is `package/versionCode`, falling back to a fixed string if the package
     * lookup fails. `HurlStack` is chosen on Gingerbread and later. The queue uses UTF-8, runs 4
     * network threads and is started before it is returned.
     */
    private static RequestQueue createRequestQueue(Context context) {
        String userAgent;
        try {
            String packageName = context.getPackageName();
            userAgent = packageName + "/" + context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "newRequestQueue - e: " + e);
            userAgent =  "escapex/0";
        }

        HttpStack stack = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack(userAgent);
        } else {
            stack = new HttpClientStack(userAgent);
        }

        Network network = new BasicNetwork(stack, "UTF-8");
        RequestQueue queue = new RequestQueue(network, 4);
        queue.start();
        return queue;
    }

    /**
     * The `context` argument matters only on the first call; later calls return the stored queue
     * and ignore their argument.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (requestQueue != null) {
            return requestQueue;
        }

        requestQueue = createRequestQueue(context);
        return requestQueue;
    }

    /**
     * Fetches the instance ID token on every call. It is persisted only when `pref_app_id` is
     * absent, so a later token change is returned but never written over the stored one.
     */
    public String getAppId() {
        String instanceIdToken = InstanceIdTokenHelper.getInstanceIdToken(this);
        if (!hasAppId()) {
            saveAppId(instanceIdToken);
        }

        return instanceIdToken;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * The comparison is case-sensitive. For example, manufacturer `acme` with model `acme X1`
     * gives `Acme X1`, and model `X1` gives `Acme X1` built from both parts.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives an empty string; only the first character is upper-cased and the
     * rest is kept as is.
     */
    private static String capitalizeFirst(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAppId(String appId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses `commit`, so the preference write finishes before `getAppId` returns.
        prefs.edit().putString("pref_app_id", appId).commit();
    }

    private boolean hasAppId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.contains("pref_app_id");
    }

    public static boolean isOpenProtocolUrl(String url) {
        // `Integer.valueOf` drops leading zeros. For example, a short package name `a078` gives
        // the number 78, not `078`, in the keyword. Characters 1 to 3 must be digits and the name
        // at least 4 characters long, otherwise this line throws.
        String keyWord = "escapemusicprotocol" + Integer.valueOf(SysApplication.shortPackageName.substring(1, 4));
        // All checks are plain substring matches anywhere in the URL: the keyword, `open=`, and
        // one of the five action words.
        if (url.contains(keyWord) && url.contains("open=")) {
            String[] openProtocolWord = new String[]{"open_notzz", "open_reward", "open_articon", "open_playlist", "open_video"};
            for (int i = 0; i < openProtocolWord.length; i++) {
                if (url.contains(openProtocolWord[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return If Kindle Fire, return true
     */
    public static boolean isKindleFire() {
        // Requires an exact manufacturer match, plus a model that either equals the listed name
        // exactly or starts with `KF`.
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    /**
     * Any package the package manager can resolve counts as installed; only
     * `NameNotFoundException` yields false.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares the hard-coded code with the stored `pref.VERSION_CODE`, which defaults to 0. A
     * fresh install or an upgrade stores the new code and returns true, the next launch finds them
     * equal and returns false, and a smaller build code also returns false.
     */
    private boolean isFirstRunOfVersion() {
        final int VERSION = 193320001;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        boolean isFirstRunOfVersion = false;
        if (VERSION > sp.getInt("pref.VERSION_CODE", 0)) {
            isFirstRunOfVersion = true;
            editor.putInt("pref.VERSION_CODE", VERSION);
            editor.apply();
        }

        return isFirstRunOfVersion;
    }

    public void setBackgroundBitmap(View root) {
        if (root == null) {
            return;
        }
        Resources resources = getResources();
        // Each call wraps the single shared bitmap in a new drawable, so all backgrounds share the
        // same pixels.
        root.setBackground(new BitmapDrawable(resources, backgroundBitmap));
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The cast truncates the result. For example, 60 dp at density 2.625 is 157.5, which
        // becomes 157 px.
        return (int) (dp * displayMetrics.density);
    }

    @SuppressLint("CommitPrefEdits")
    public void setUserId(long userId) {
        // Non-positive ids are ignored, so both the preference and the static field keep their
        // previous value. The write uses `apply`, which completes asynchronously.
        if (userId > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putLong("userId", userId).apply();
            SysApplication.userId = userId;
        }
    }

    public String getMyIconUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String myIcon = prefs.getString("myIcon", null);
        if (!TextUtils.isEmpty(myIcon)) {
            return myIcon;
        } else {
            return "drawable://2131230969";
        }
    }

    public String getMyNickName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String nickName = prefs.getString("myNickName", null);
        // Only a missing key yields an empty string; a stored empty string is returned as it is.
        if (nickName != null) {
            return nickName;
        } else {
            return "";
        }
    }

    public boolean isFreeAccount() {
        // A user is free only when neither subscribed nor an artist, so an artist without a
        // subscription is not free.
        return !isSubscribed() && !isArtist();
    }

    public boolean isSubscribed() {
        // When the config disables subscriptions this returns false without reading or caching the
        // stored status.
        if (!ConfigManager.getInstance().getSubscriptionOption().enable)
            return false;

        if (subscriptionStatus >= 0) {
            return subscriptionStatus == 1;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Loaded only while the cache is still -1; a missing key gives 0, which means not
        // subscribed.
        subscriptionStatus = prefs.getInt("subscriptionStatus", 0);
        return subscriptionStatus == 1;
    }

    @SuppressLint("ApplySharedPref")
    public void setSubscriptionStatus(int subscriptionStatus) {
        // Does nothing when the value is unchanged. A change is committed synchronously before the
        // three events are posted, so screens refreshing on those events read the new status.
        if (this.subscriptionStatus != subscriptionStatus) {
            this.subscriptionStatus = subscriptionStatus;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putInt("subscriptionStatus", subscriptionStatus).commit();
            EventBus.getDefault().post(new ScreenEvent(EventType.notifyDataSetChanged));
            EventBus.getDefault().post(new TypedEvent(EventType.notifyDataSetChanged));
            EventBus.getDefault().post(new ActionEvent(EventType.resetHeaderBadge));
        }
    }

    public boolean isArtist() {
        if (isArtistCache == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            isArtistCache = prefs.getBoolean("isArtist", false);
        }
        // Combines the stored flag with `loggedIn`, so logging out hides artist features without
        // clearing the stored `isArtist` flag.
        return isArtistCache && loggedIn;
    }

    @SuppressLint("ApplySharedPref")
    public void setArtist(boolean isArtist) {
        isArtistCache = isArtist;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("isArtist", isArtist).commit();
        // The posted visibility is the effective one; an artist flag set while logged out posts
        // false.
        EventBus.getDefault().post(new VisibleEvent(isArtist && loggedIn));
        // Only becoming an artist marks the user as admin here; clearing the flag leaves the admin
        // marks alone, and `finishLogin` sets admin separately.
        if (isArtist) {
            // mark the user as admin for tracking
            trackingManager.setAdmin(true);
            UserPrefs.setAdmin(getApplicationContext(), true);
            analyticsClient.flush();
        }
    }

    public void setShowActionDot(boolean showActionDot) {
        this.showActionDot = showActionDot;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("isShowActionDot", showActionDot).apply();
    }

    public void refreshFanFeedHideIds() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long fanFeedHideTime = prefs.getLong("fanFeedHideTime", -1);
        // Fetches at most once per 24 hours (86,400,000 ms); -1 means it was never fetched. The
        // timestamp is written only after the list is stored, so a failed attempt is retried on
        // the next call.
        if (fanFeedHideTime < 0 || System.currentTimeMillis() - fanFeedHideTime > 24 * 60 * 60 * 1000) {
            ApiCenter.getInstance().fetchFanFeedHideIds(new IgnoreErrorCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        // The unchecked cast does not inspect the elements; a response that is not
                        // a `List` throws here and is logged by the catch.
                        setFanFeedHideIds((List<Long>) response);
                        PreferenceManager.getDefaultSharedPreferences(SysApplication.this).edit()
                                .putLong("fanFeedHideTime", System.currentTimeMillis()).apply();
                    } catch (Exception e) {
                        Log.d(logTag, "initFanFeedHideIds() - Exception: " + e);
                    }
                }
            });
        }
    }

    public List<Long> getFanFeedHideIds() {
        if (fanFeedHideIds != null) {
            return fanFeedHideIds;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String listJson = prefs.getString("fanFeedHideIds", null);
        if (!TextUtils.isEmpty(listJson)) {
            // The anonymous `TypeToken` subclass keeps `List<Long>` available at runtime; without
            // it Gson would not know the element type and would not produce `Long` values.
            fanFeedHideIds = new Gson().fromJson(listJson, new TypeToken<List<Long>>(){}.getType());
        }

        // Returns the cached list itself, so a caller that mutates it changes the cache without
        // persisting the change.
        return fanFeedHideIds;
    }

    public void setFanFeedHideIds(List<Long> hideIds) {
        // Null is ignored, so the stored list cannot be cleared through this setter.
        if (hideIds == null) {
            return;
        }

        fanFeedHideIds = hideIds;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The whole list is serialized to JSON on each call and written with `apply`.
        prefs.edit().putString("fanFeedHideIds", new Gson().toJson(fanFeedHideIds)).apply();
    }

    public void addFanFeedHideId(long hideId) {
        // Ids of 0 or less are ignored. Duplicates are not checked, so adding the same id twice
        // stores it twice.
        if (hideId <= 0) {
            return;
        }

        List<Long> hideIds = getFanFeedHideIds();
        if (hideIds == null) {
            hideIds = new ArrayList<>();
        }
        hideIds.add(hideId);
        setFanFeedHideIds(hideIds);
    }

    /**
     * Feed type 0 gives `Feed-<id>` and type 1 gives `FanFeed-<id>`; for example (0, 42) gives
     * `Feed-42`. Any other type gives an empty key, so all such feeds share a single bucket.
     */
    private static String getFeedCacheKey(int feedType, long feedId) {
        String key = "";
        if (feedType == 0) {
            key = "Feed-" + feedId;
        } else if (feedType == 1) {
            key = "FanFeed-" + feedId;
        }
        return key;
    }

    public void clearFeedCache(int feedType, long feedId) {
        // Goes through `getFeedCache`, so clearing a feed that has no bucket yet creates an empty
        // one.
        getFeedCache(feedType, feedId).clear();
    }

    private LongSparseArray<BoostEntry> getFeedCache(int feedType, long feedId) {
        String key = getFeedCacheKey(feedType, feedId);
        LongSparseArray<BoostEntry> feedCachedPosts = feedCache.get(key);
        if (feedCachedPosts == null) {
            feedCachedPosts = new LongSparseArray<>();
            feedCache.put(key, feedCachedPosts);
        }
        return feedCachedPosts;
    }

    public BoostEntry getFeedCacheEntry(int feedType, long feedId, long boostId) {
        // Non-positive ids return null before any bucket is created; a valid lookup that misses
        // still creates the feed's empty bucket.
        if (feedId <= 0 || boostId <= 0) {
            return null;
        }
        LongSparseArray<BoostEntry> feedCachedPosts = getFeedCache(feedType, feedId);
        return feedCachedPosts.get(boostId);
    }

    /**
     * Applies no id checks, so an entry stored under a non-positive id can never be read back
     * through `getFeedCacheEntry`.
     */
    public void putFeedCacheEntry(int feedType, long feedId, long boostId, BoostEntry boostEntry) {
        LongSparseArray<BoostEntry> feedCachedPosts = getFeedCache(feedType, feedId);
        feedCachedPosts.put(boostId, boostEntry);
    }

    public boolean isFirstLike() {
        if (firstLikeNotzz == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            firstLikeNotzz = prefs.getBoolean("isFirstLikeNotzz", true);
        }
        return firstLikeNotzz;
    }

    /**
     * Updates the cached flag and the `isFirstLikeNotzz` preference together, so `isFirstLike`
     * returns false from now on.
     */
    public void markFirstLikeDone() {
        firstLikeNotzz = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("isFirstLikeNotzz", false).apply();
    }

    public boolean isNotificationOn() {
        if (notificationEnabled == null) {
            notificationEnabled = UserPrefs.isTapHere(this);
        }
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        // Writes the in-memory flag and the stored `TapHere` setting together, so
        // `isNotificationOn` needs no reload.
        this.notificationEnabled = notificationEnabled;
        UserPrefs.setTapHere(this, notificationEnabled);
    }


    public String getFilesDirPath() {
        Context wrapperContext = new ContextWrapper(this.getApplicationContext());
        return wrapperContext.getFilesDir().getPath();
    }

    private static boolean isIndiaEnv() {
        // The second comparison is between identical literals, so this returns true. As a result,
        // both key getters below fall back to the string resources whenever the config key is
        // empty.
        return "release_env".equals("release_india_env") || "release_india_env".equals("release_india_env");
    }

    public String getPubnubPublishKey() {
        // The config value wins when it is non-empty; otherwise the string resource is used.
        String key = ConfigManager.getInstance().getPubnubConfig().publishKey;
        if (TextUtils.isEmpty(key) && isIndiaEnv()) {
            key = getString(R.string.PubnubPublishKey);
        }
        return key;
    }

    public String getPubnubSubscribeKey() {
        String key = ConfigManager.getInstance().getPubnubConfig().subscribeKey;
        if (TextUtils.isEmpty(key) && isIndiaEnv()) {
            key = getString(R.string.PubnubSubscribeKey);
        }
        return key;
    }

    public boolean isDebugMode() {
        // The literal comparisons evaluate the same way as in `getUserAgentInfo`, so the result
        // equals `debugOverride`.
        return debugOverride || !"release_env".equals("release_india_env") && !"release_india_env".equals("release_india_env");
    }

    @SuppressLint("ApplySharedPref")
    public void setLoggedIn(boolean b) {
        // Committed synchronously before the static field and the hook change, so anything reading
        // the preference afterwards sees the new state.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isLogin", b).commit();
        loggedIn = b;
        onLoginStateChanged(b);
    }

    /**
     * Nothing happens on logout. On login the device is registered.
     */
    private void onLoginStateChanged(boolean loggedIn) {
        if (loggedIn) {
            // Called only from `setLoggedIn`; each login triggers a new device registration
            // request.
            registerDevice();
        }
    }

    /**
     * The device id is stored only when the response is a DeviceCreateOrUpdateOwnDeviceResponse.
     */
    public void registerDevice() {
        ApiCenter.getInstance().fetchMembership(new IgnoreErrorCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof DeviceCreateOrUpdateOwnDeviceResponse) {
                    long deviceId = ((DeviceCreateOrUpdateOwnDeviceResponse) response).getData().getDeviceId();
                    PreferenceManager.getDefaultSharedPreferences(SysApplication.this).edit()
                            .putLong("deviceId", deviceId).commit();
                }
            }
        });
    }

    public String getAppVersionName() {
        String versionName = "";
        try {
            // Returns an empty string when the package lookup fails, for example when `appContext`
            // lookups are made before `onCreate` has set it.
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "getAppVersion - version name not found");
        }
        return versionName;
    }

    public void sendNotifyEnableBroadcast(boolean status) {
        Intent intent = new Intent("notify_enable_wait");
        intent.putExtra("enabled", status);
        // Sent through `LocalBroadcastManager`, so only receivers registered in this process get
        // the `enabled` extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void doStuffAfterLogin(ServiceTicket serviceTicket, Activity activity) {
        Log.d(logTag, "doStuffAfterLogin - activity: " + activity);
        ServiceTicketContent content = serviceTicket.getContent();
        boolean isArtist = content.getIsArtist();
        boolean isSuperFan = content.getIsSuperFan();
        // A null `isNew` counts as false. New accounts return before any login state is written,
        // so their login is not completed by this method.
        boolean isNew = content.getIsNew() == null ? false : content.getIsNew();
        Log.d(logTag, "doStuffAfterLogin - artist: " + isArtist + ", superFan: " + isSuperFan + ", new: " + isNew);
        if (isNew) {
            return;
        }
        // The identity is set on the profile before the flush, so the flushed data carries member
        // code, display name and user id.
        UserProfile.getInstance().setMemberCode(HelperUtil.getInstance().getUserAccount());
        UserProfile.getInstance().setDisplayName(instance.getMyNickName());
        UserProfile.getInstance().setUserId(String.valueOf(SysApplication.userId));

        instance.analyticsClient.flush();
        // `finishLogin` persists the login and artist flags before `fetchUserData` starts, so the
        // data callbacks already see the user as logged in.
        finishLogin(isArtist, activity);
        fetchUserData();
    }

    public void finishLogin(boolean isArtist, Activity activity) {
        // `setLoggedIn` runs first and also triggers device registration. `setArtist` runs after
        // it, so its visibility event is computed with `loggedIn` already true; reversing the
        // order would post false for an artist.
        instance.setLoggedIn(true);
        instance.setArtist(isArtist);
        ChannelSync.syncChannelsWithFilter(SysApplication.userId, isArtist);
        // Marks the action screen so it reloads its content on next display.
        ActionFragment.needsRefresh = true;

        // Track
        trackingManager.setAdmin(isArtist);
        trackingManager.setVerified(true);
        instance.analyticsClient.flush();
        UserPrefs.setAdmin(this, isArtist);

        EventBus.getDefault().post(new LoadingEvent(true));

        // The finished activity is usually the login screen; passing null keeps the current screen
        // open.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Refreshes the hidden fan-feed ids (subject to their 24-hour limit) and then requests the
     * user profile. The listener's start callback requests subscriptions and then syncs channels.
     * Both the position and the stop callback sync channels and clear the active flag; the first
     * of them to run also fires `loginCallback`.
     */
    public void fetchUserData() {
        refreshFanFeedHideIds();
        EscapexApi.requestUserProfile(new PlaybackListener() {
            @Override
            public void onStart() {
                EscapexApi.requestSubs(true, () -> {
                    long refreshUserId = SysApplication.userId;
                    ChannelSync.syncChannels(refreshUserId);
                });
            }

            @Override
            public void onPosition(long position) {
                // The value delivered as `position` is treated as the user id for the channel
                // sync.
                notifyUserChanged(position);
            }

            @Override
            public void onStop() {
                long refreshUserId = SysApplication.userId;
                notifyUserChanged(refreshUserId);
                // On completion the credit is fetched as well, with a null callback.
                HelperUtil.fetchCredit(null);
            }

            // Syncs channels for the given id, posts an inactive `ActiveFlagEvent`, and consumes
            // `loginCallback` so it fires only once.
            private void notifyUserChanged(long refreshUserId) {
                ChannelSync.syncChannels(refreshUserId);
                ActiveFlagEvent event = new ActiveFlagEvent();
                event.active = false;
                EventBus.getDefault().post(event);
                if (loginCallback != null) {
                    loginCallback.loginSuccess();
                    loginCallback = null;
                }
            }
        });
    }

    public OkHttpClient createHttpClient(String authHeader) {
        return getOkHttpClient(authHeader);
    }

    public static GsonConverterFactory getGsonConverterFactory() {
        if (gsonConverterFactory == null) {
            // The only custom adapter parses Joda `DateTime` values from their string form; other
            // types use Gson's defaults. The factory is created lazily without synchronization.
            Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) -> new DateTime(json.getAsString())).create();
            gsonConverterFactory = GsonConverterFactory.create(gson);
        }
        return gsonConverterFactory;
    }

    public OkHttpClient getOkHttpClient(String authHeader) {
        // The shared client is reused only for the same non-empty header. An empty header, or a
        // different one, always builds a new client and replaces the static one, while earlier
        // holders keep their old instance.
        if (!TextUtils.isEmpty(cachedToken) && cachedToken.equals(authHeader) && okHttpClient != null) {
            return okHttpClient;
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(logging)
                .addInterceptor(chain -> {
                    // Runs for every request: it adds the bearer token, platform, device model,
                    // fixed app version and the current language. The language is resolved per
                    // request, so a language change applies without rebuilding the client.
                    Request original = chain.request();
                    return chain.proceed(original.newBuilder()
                            .header("Authorization", "Bearer " + authHeader)
                            .header("ESCAPEX-PLATFORM", "ANDROID")
                            .header("ESCAPEX-DEVICE-MODEL", getDeviceModelName())
                            .header("ESCAPEX-DEVICE-APP-VERSION", "1.9332.0001")
                            .header("ESCAPEX-ACCEPT-LANGUAGE", getTranslationUtil().getMobileLang())
                            .method(original.method(), original.body())
                            .build());
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(new Cache(new File(getCacheDir(), "okhttp-cache"), 10 * 1024 * 1024))
                .build();
        cachedToken = authHeader;
        return okHttpClient;
    }

    public static int getFeedPageSize() {
        Integer pageSize = ConfigManager.getInstance().getFeedItemConfig().pageSize;
        // A missing or non-positive configured size falls back to 50. For example, 0 gives 50 and
        // 30 stays 30.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 50;
        }
        return pageSize;
    }

    public static int getFanFeedPageSize() {
        Integer pageSize = ConfigManager.getInstance().getFeedItemConfig().fanFeedPageSize;
        // Same rule as `getFeedPageSize`, but the fallback is 20.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }
        return pageSize;
    }

    public boolean isPromotionActive() {
        PromotionConfig promotionConfig = ConfigManager.getInstance().getPromotionConfig();
        // The condition also assigns `promotionId` and `promotionDetail` as a side effect. Because
        // of short-circuiting, an empty campaign stops the check before `promotionDetail` is
        // updated.
        if (promotionConfig == null || TextUtils.isEmpty(promotionId = promotionConfig.campaign) || TextUtils.isEmpty(promotionConfig.startTime)
                || TextUtils.isEmpty(promotionConfig.endTime) || TextUtils.isEmpty(promotionDetail = promotionConfig.url)) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        Log.d(logTag, "Promotion: " + promotionConfig);
        try {
            DateTime startTime = DateTime.parse(promotionConfig.startTime);
            // Both bounds are exclusive. With a start of 10:00 and an end of 12:00, 11:00 is
            // active while exactly 10:00 is not. An unparsable time is logged and treated as
            // inactive.
            return currentTime > startTime.getMillis() && currentTime < DateTime.parse(promotionConfig.endTime).getMillis();
        } catch (Exception e) {
            Log.e(logTag, "Promotion", e);
            return false;
        }
    }

    public ImageLoadingListener createImageLoadingListener() {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int height = loadedImage.getHeight();
                int width = loadedImage.getWidth();
                // Scales the view to 60 dp high and keeps the image's aspect ratio. For example, a
                // 300×100 image at density 2 gets height 120 and width 120 × 300 / 100 = 360. An
                // image with a zero dimension hides the view instead.
                if (height > 0 && width > 0) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = SysApplication.getInstance().dpToPx(60);
                    layoutParams.width = layoutParams.height * width / height;
                    view.setLayoutParams(layoutParams);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        };
    }

    public static void forceGc() {
        System.runFinalization();
        System.gc();
    }

    public static boolean isSwitchEnabled() {
        StoreConfig storeConfig = ConfigManager.getInstance().getStoreConfig();
        // The store menu requires the config object, its menu flag and a non-empty URL.
        return storeConfig != null && storeConfig.isEnableMenu && !TextUtils.isEmpty(storeConfig.url);
    }

    public boolean isInstantPlayAllowed() {
        StoreConfig storeConfig = ConfigManager.getInstance().getStoreConfig();
        // Like `isSwitchEnabled` but checks the widget flag, and artists never qualify.
        return !instance.isArtist() && storeConfig != null && storeConfig.isEnableWidget && !TextUtils.isEmpty(storeConfig.url);
    }

    public TranslationUtil getTranslationUtil() {
        // Created on first use; the request interceptor in `getOkHttpClient` calls this for every
        // request.
        if (translationUtil == null) {
            translationUtil = new TranslationUtil();
        }
        return translationUtil;
    }

    public AppEventsLogger getFacebookAppEventsLogger() {
        if (facebookAppEventsLogger == null) {
            facebookAppEventsLogger = AppEventsLogger.newLogger(this);
        }
        return facebookAppEventsLogger;
    }

    /**
     * The splash compares the app version with the config only when the config carries the
     * Android version thresholds.
     */
    public boolean isVersionCheckEnabled() {
        // Each level is null-checked, so a config without a version section disables the check
        // instead of throwing.
        return ConfigManager.config != null && ConfigManager.config.checkVersion != null
                && ConfigManager.config.checkVersion.android != null;
    }

    /**
     * The per-app config (ServerEnvironment.getAppConfigUrl(true)) is fetched after the general
     * one and merged into it.
     */
    public boolean isPerAppConfigEnabled() {
        return true;
    }
}
