/*
 * Supplies the production environment's endpoints and labels through ServerConfig.
 * ServerEnvironment uses it for any flavor other than debug or India. The config folder, env key
 * and identity pool are shared with IndiaServer, and the hosts, codes, channel and region differ.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.standard.application.SysApplication;

public final class ProductionServer implements ServerConfig {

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
        return "https://s.streamapp.example";
    }

    @Override
    public final String getApiUrl() {
        return "https://proapi.streamapp.example";
    }

    @Override
    public final String getEnvName() {
        return "pro";
    }

    @Override
    public final String getEnvKey() {
        return "proenv";
    }

    @Override
    public final String getEnvCode() {
        return "P";
    }

    @Override
    public final String getIdentityPoolId() {
        return "us-east-1:PROD_IDENTITY_POOL_ID";
    }

    @Override
    public final String getChannel() {
        return "s";
    }

    @Override
    public final String getRegionName() {
        // Production is the only environment shown with a region outside the Asia-Pacific names.
        return "us_west_california";
    }

    @Override
    public final String toString() {
        // This name is the text shown when the config is printed or concatenated.
        return "ServerProduction";
    }
}
