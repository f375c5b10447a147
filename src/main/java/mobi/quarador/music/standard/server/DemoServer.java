/*
 * Supplies the demo environment's endpoints and labels through ServerConfig. Config URLs point at
 * the demo folder, either shared or, when perApp is true, under SysApplication.shortPackageName.
 * ServerEnvironment can choose this class and passes its URLs through localize.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.standard.application.SysApplication;

public final class DemoServer implements ServerConfig {

    @Override
    public final String getAppConfigUrl(boolean perApp) {
        return perApp ? "https://conf.streamapp.example/demo/" + SysApplication.shortPackageName + "/app_config.json" : "https://conf.streamapp.example/demo/app_config.json";
    }

    @Override
    public final String getAdConfigUrl(boolean perApp) {
        return perApp ? "https://conf.streamapp.example/demo/" + SysApplication.shortPackageName + "/ad_config.json" : "https://conf.streamapp.example/demo/ad_config.json";
    }

    @Override
    public final String getWebUrl() {
        return "https://demo.streamapp.example";
    }

    @Override
    public final String getApiUrl() {
        // The API host and env name are the same as DevServer's. The web host, env key and env
        // code are what set the two environments apart.
        return "https://api-d.streamapp.example";
    }

    @Override
    public final String getEnvName() {
        return "dev";
    }

    @Override
    public final String getEnvKey() {
        return "demoenv";
    }

    @Override
    public final String getEnvCode() {
        // The code "M" differs from DevServer's "D" even though both report the env name "dev".
        return "M";
    }

    @Override
    public final String getIdentityPoolId() {
        return "us-east-1:DEMO_IDENTITY_POOL_ID";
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
        return "ServerDemo";
    }
}
