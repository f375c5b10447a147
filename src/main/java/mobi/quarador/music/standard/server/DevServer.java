/*
 * Supplies the development environment's endpoints and labels through ServerConfig. Config URLs
 * point at the dev folder, either shared or, when perApp is true, under
 * SysApplication.shortPackageName. ServerEnvironment also falls back to this class for an
 * environment name it does not know.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.standard.application.SysApplication;

public final class DevServer implements ServerConfig {

    @Override
    public final String getAppConfigUrl(boolean perApp) {
        return perApp ? "https://conf.streamapp.example/dev/" + SysApplication.shortPackageName + "/app_config.json" : "https://conf.streamapp.example/dev/app_config.json";
    }

    @Override
    public final String getAdConfigUrl(boolean perApp) {
        return perApp ? "https://conf.streamapp.example/dev/" + SysApplication.shortPackageName + "/ad_config.json" : "https://conf.streamapp.example/dev/ad_config.json";
    }

    @Override
    public final String getWebUrl() {
        return "https://p.streamapp.example";
    }

    @Override
    public final String getApiUrl() {
        // The API host and env name are the same as DemoServer's. The web host, env key, env code
        // and identity pool tell them apart.
        return "https://api-d.streamapp.example";
    }

    @Override
    public final String getEnvName() {
        return "dev";
    }

    @Override
    public final String getEnvKey() {
        // The env key is "testenv", not "devenv", so it does not follow the env name.
        return "testenv";
    }

    @Override
    public final String getEnvCode() {
        return "D";
    }

    @Override
    public final String getIdentityPoolId() {
        return "us-east-1:DEV_IDENTITY_POOL_ID";
    }

    @Override
    public final String getChannel() {
        return "p";
    }

    @Override
    public final String getRegionName() {
        return "asia_pacific_taiwan";
    }

    @Override
    public final String toString() {
        // This name is the text shown when the config is printed or concatenated.
        return "ServerDev";
    }
}
