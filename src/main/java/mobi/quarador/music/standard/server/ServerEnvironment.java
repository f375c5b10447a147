/*
 * Holds the single ServerConfig the app uses and hands out its URLs and labels through static
 * getters. getInstance builds the config on first use via initEnvironment, which maps a build
 * flavor to an implementation. The URL getters then pass each value through localize, which can
 * send every host to a local origin. resetAndExit wipes cached config, ad config and default
 * preferences. It then unsubscribes from PubNub and its push channels when these are in use, and
 * exits once the finish callback runs.
 */
package mobi.quarador.music.standard.server;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.endpoints.push.ListPushProvisions;

import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.channel.FinishCallback;
import mobi.quarador.music.channel.UnsubscribeAllCallback;
import mobi.quarador.music.config.AdConfigManager;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.FileUtils;

public final class ServerEnvironment {
    /**
     * Assigned only on the debug flavor path; on other flavors it keeps its default of null.
     */
    public static String environmentName;
    /**
     * Created lazily by getInstance; every call to initEnvironment replaces it.
     */
    private static ServerConfig instance;

    /**
     * synchronized, so two callers cannot build configs at the same time, though each call still
     * replaces instance.
     */
    public static synchronized void initEnvironment() {
        ServerConfig config;
        int flavor = -1;
        // With the flavor string given, flavor becomes 3 and IndiaServer is used. "release_env"
        // would give 1, which falls to the default ProductionServer branch.
        switch ("release_india_env") {
            case "release_india_env":
                flavor = 3;
                break;
            case "release_env":
                flavor = 1;
                break;
            case "debug_env":
                flavor = 0;
                break;
        }

        switch (flavor) {
            case 0:
                // Stores "Production" under DebugEnv when nothing is stored there yet.
                if (TextUtils.isEmpty(FileUtils.readString("DebugEnv"))) {
                    FileUtils.writeString("DebugEnv", "Production");
                }

                String environment = "India";
                // A name not listed falls back to DevServer.
                switch (environment) {
                    case "Bugfix":
                        config = new BugfixServer();
                        break;
                    case "Development":
                        config = new DevServer();
                        break;
                    case "Demo":
                        config = new DemoServer();
                        break;
                    case "Staging":
                        config = new StageServer();
                        break;
                    case "Production":
                        config = new ProductionServer();
                        break;
                    case "India":
                        config = new IndiaServer();
                        break;
                    default:
                        config = new DevServer();
                        break;
                }
                environmentName = "India";
                break;
            case 3:
                config = new IndiaServer();
                break;
            default:
                config = new ProductionServer();
                break;
        }

        instance = config;
        new StringBuilder("createEnv - env: ").append(instance);
    }

    private static void exitApp() {
        // The main activity is finished before the process exits with status 0;
        // MainActivity.getInstance must return an activity at this point.
        MainActivity.getInstance().finish();
        System.exit(0);
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            initEnvironment();
        }

        return instance;
    }

    /**
     * Origin ("http://127.0.0.1:8080") that takes the place of every host this class hands out,
     * from the system property "app.server" or else the environment variable APP_SERVER. Unset,
     * the hosts of the chosen environment are used as they are.
     */
    public static String getLocalOrigin() {
        String origin = System.getProperty("app.server");
        if (TextUtils.isEmpty(origin)) {
            origin = System.getenv("APP_SERVER");
        }
        // Trailing slashes are trimmed so the path kept by localize, which starts with '/', is not
        // preceded by a second slash.
        return TextUtils.isEmpty(origin) ? null : origin.replaceAll("/+$", "");
    }

    /**
     * Keeps the path and query of url and swaps its scheme and host for the local origin, when
     * one is set. For example "https://api.example/feed/v1" becomes
     * "http://127.0.0.1:8080/feed/v1".
     */
    public static String localize(String url) {
        String origin = getLocalOrigin();
        if (origin == null || url == null) {
            return url;
        }
        // The pattern matches the scheme, "://" and the authority up to the first '/', '?' or '#'.
        // A url without a scheme matches nothing and comes back unchanged.
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", origin);
    }

    public static String getBaseUrl() {
        return localize(getInstance().getWebUrl());
    }

    public static String getApiUrl() {
        return localize(getInstance().getApiUrl());
    }

    /**
     * The user-agent prefix is the environment name, for example "india" for IndiaServer.
     */
    public static String getUserAgentPrefix() {
        return getInstance().getEnvName();
    }

    public static String getEnvName() {
        return getInstance().getEnvName();
    }

    public static String getEnvKey() {
        return getInstance().getEnvKey();
    }

    public static String getEnvCode() {
        return getInstance().getEnvCode();
    }

    public static String getAppConfigUrl(boolean perApp) {
        return localize(getInstance().getAppConfigUrl(perApp));
    }

    public static String getAdConfigUrl(boolean perApp) {
        return localize(getInstance().getAdConfigUrl(perApp));
    }

    // Clears cached config and preferences, drops the push token if there is one, then quits.
    static void resetAndExit() {
        // Local state is cleared before any network step, so it is gone whichever branch below is
        // taken.
        ConfigManager.getInstance().clearCache();
        AdConfigManager.getInstance().deleteConfigFile();
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance()).edit();
        edit.clear();
        // commit writes synchronously, so the cleared preferences are stored before the process
        // exits.
        edit.commit();
        // exitApp does not run here directly; it runs only when onFinished is called.
        FinishCallback onFinished = () -> exitApp();
        String token = MainActivity.getInstanceToken();
        // Each branch hands onFinished on: either to ChannelSync.notifyFinish or to
        // UnsubscribeAllCallback.
        if (ConfigManager.config.notification.isPubnub == 0) {
            ChannelSync.notifyFinish(onFinished);
            return;
        }
        // PubNub cleanup needs notifications that use it and a client. unsubscribeAll comes before
        // the token check, so channel subscriptions end even without a push token.
        PubNub pubNub = ChannelSync.getPubNub();
        if (pubNub == null) {
            ChannelSync.notifyFinish(onFinished);
            return;
        }
        pubNub.unsubscribeAll();
        if (TextUtils.isEmpty(token)) {
            ChannelSync.notifyFinish(onFinished);
            return;
        }
        // The push channels registered for this token (GCM type) are listed, then all removed.
        ListPushProvisions pushRequest = pubNub.auditPushChannelProvisions();
        pushRequest.deviceId(token);
        pushRequest.pushType(PNPushType.GCM);
        pushRequest.async(new UnsubscribeAllCallback(pubNub, token, onFinished));
    }
}
