package mobi.quarador.music.standard.server;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNPushType;

import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.channel.FinishCallback;
import mobi.quarador.music.channel.RemovePushCallback;
import mobi.quarador.music.config.AdConfigManager;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.FileUtils;

/**
 * Holds the single ServerConfig for this build. Every static getter delegates to it.
 */
public final class ServerEnvironment {
    public static String environmentName;
    private static ServerConfig instance;

    /**
     * Calling this again replaces the instance with a new config object.
     */
    public static synchronized void initEnvironment() {
        ServerConfig config;
        int flavor = -1;
        // The switch key is a literal, so flavor resolves to 3 and IndiaServer is chosen.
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
                // On the debug flavor, the "DebugEnv" file is seeded with "Production" when it is
                // empty.
                if (TextUtils.isEmpty(FileUtils.readString("DebugEnv"))) {
                    FileUtils.writeString("DebugEnv", "Production");
                }

                String environment = "India";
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
                // environmentName is set only on the debug flavor and stays null otherwise.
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
        MainActivity.getInstance().finish();
        System.exit(0);
    }

    /**
     * Built lazily on first access.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            initEnvironment();
        }

        return instance;
    }

    public static String getBaseUrl() {
        return getInstance().getWebUrl();
    }

    public static String getApiUrl() {
        return getInstance().getApiUrl();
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
        return getInstance().getAppConfigUrl(perApp);
    }

    public static String getAdConfigUrl(boolean perApp) {
        return getInstance().getAdConfigUrl(perApp);
    }

    // Clears cached config and preferences, drops the push token if there is one, then quits.
    static void resetAndExit() {
        ConfigManager.INSTANCE.clearCache();
        AdConfigManager.INSTANCE.deleteConfigFile();
        // This clears every key in the default preferences. commit() writes synchronously, so the
        // data is stored before the process exits.
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance()).edit();
        edit.clear();
        edit.commit();
        FinishCallback onFinished = () -> exitApp();
        String token = MainActivity.getInstanceToken();
        // Each branch hands onFinished on: either to ChannelSync.complete or to
        // RemovePushCallback.
        if (ConfigManager.appConfig.pushSettings.enabled == 0) {
            ChannelSync.complete(onFinished);
            return;
        }
        PubNub pubNub = ChannelSync.getPubNub();
        if (pubNub == null) {
            ChannelSync.complete(onFinished);
            return;
        }
        pubNub.d.d();
        if (TextUtils.isEmpty(token)) {
            ChannelSync.complete(onFinished);
            return;
        }
        // Push removal is requested for this token as GCM type.
        com.pubnub.api.endpoints.push.b_2 pushRequest = pubNub.f();
        pushRequest.f = token;
        pushRequest.e = PNPushType.GCM;
        pushRequest.a(new RemovePushCallback(pubNub, token, onFinished));
    }
}
