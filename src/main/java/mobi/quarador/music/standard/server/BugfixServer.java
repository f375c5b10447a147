/*
 * Supplies the fixed endpoints and labels of the bugfix server environment through ServerConfig.
 * Each config URL has two forms: a shared file, or, when perApp is true, a file under a folder
 * named by SysApplication.shortPackageName. ServerEnvironment can choose this class and passes its
 * URLs through localize.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.standard.application.SysApplication;

public final class BugfixServer implements ServerConfig {

    public static final ServerMarker MARKER = new ServerMarker((byte) 0);

    @Override
    public final String getAppConfigUrl(boolean perApp) {
        if (perApp) {
            return "https://conf.streamapp.example/bugfix/" + SysApplication.shortPackageName + "/app_config.json";
        } else {
            return "https://conf.streamapp.example/bugfix/app_config.json";
        }
    }

    @Override
    public final String getAdConfigUrl(boolean perApp) {
        if (perApp) {
            return "https://conf.streamapp.example/bugfix/" + SysApplication.shortPackageName + "/ad_config.json";
        } else {
            return "https://conf.streamapp.example/bugfix/ad_config.json";
        }
    }

    @Override
    public final String getWebUrl() {
        // The web and API hosts differ from every other environment shown.
        return "https://b.streamapp.example";
    }

    @Override
    public final String getApiUrl() {
        return "https://api-b.streamapp.example";
    }

    @Override
    public final String getEnvName() {
        return "bugfix";
    }

    @Override
    public final String getEnvKey() {
        return "bugfixenv";
    }

    @Override
    public final String getEnvCode() {
        // getEnvCode gives a single-letter code here, while IndiaServer uses two letters.
        return "B";
    }

    @Override
    public final String getIdentityPoolId() {
        return "us-east-1:BUGFIX_IDENTITY_POOL_ID";
    }

    @Override
    public final String getChannel() {
        return "b";
    }

    @Override
    public final String getRegionName() {
        return "asia_pacific_taiwan";
    }

    @Override
    public final String toString() {
        // This name is the text shown wherever the config is printed or concatenated.
        return "ServerBugfix";
    }
}
