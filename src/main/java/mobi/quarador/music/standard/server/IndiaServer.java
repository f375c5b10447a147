/*
 * Supplies the India environment's endpoints and labels through ServerConfig. It is the config
 * chosen by the release India flavor in ServerEnvironment. The config folder, env key and identity
 * pool are the same as ProductionServer's, so both read the same prod config files.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.standard.application.SysApplication;

public final class IndiaServer implements ServerConfig {

    @Override
    public final String getAppConfigUrl(boolean perApp) {
        // With perApp true, the path includes SysApplication.shortPackageName as read at call
        // time.
        return perApp ? "https://conf.streamapp.example/prod/" + SysApplication.shortPackageName + "/app_config.json" : "https://conf.streamapp.example/prod/app_config.json";
    }

    @Override
    public final String getAdConfigUrl(boolean perApp) {
        return perApp ? "https://conf.streamapp.example/prod/" + SysApplication.shortPackageName + "/ad_config.json" : "https://conf.streamapp.example/prod/ad_config.json";
    }

    @Override
    public final String getWebUrl() {
        // The web and API hosts, env name, code, channel and region are what make this differ from
        // ProductionServer.
        return "https://india.streamapp.example";
    }

    @Override
    public final String getApiUrl() {
        return "https://indiaapi.streamapp.example";
    }

    @Override
    public final String getEnvName() {
        return "india";
    }

    @Override
    public final String getEnvKey() {
        return "proenv";
    }

    @Override
    public final String getEnvCode() {
        return "IA";
    }

    @Override
    public final String getIdentityPoolId() {
        return "us-east-1:PROD_IDENTITY_POOL_ID";
    }

    @Override
    public final String getChannel() {
        return "india";
    }

    @Override
    public final String getRegionName() {
        return "asia_pacific_india";
    }

    @Override
    public final String toString() {
        // This name is the text shown when the config is printed or concatenated.
        return "ServerIndia";
    }
}
