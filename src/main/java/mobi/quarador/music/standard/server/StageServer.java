/*
 * Supplies the staging environment's endpoints and labels through ServerConfig. Config URLs point
 * at the stage folder, either shared or, when perApp is true, under
 * SysApplication.shortPackageName. ServerEnvironment can choose this class by the name "Staging"
 * and passes its URLs through localize.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.standard.application.SysApplication;

public final class StageServer implements ServerConfig {

    @Override
    public final String getAppConfigUrl(boolean perApp) {
        // SysApplication.shortPackageName is read on each call, so it must be set before the first
        // perApp request.
        return perApp ? "https://conf.streamapp.example/stage/" + SysApplication.shortPackageName + "/app_config.json" : "https://conf.streamapp.example/stage/app_config.json";
    }

    @Override
    public final String getAdConfigUrl(boolean perApp) {
        return perApp ? "https://conf.streamapp.example/stage/" + SysApplication.shortPackageName + "/ad_config.json" : "https://conf.streamapp.example/stage/ad_config.json";
    }

    @Override
    public final String getWebUrl() {
        return "https://f.streamapp.example";
    }

    @Override
    public final String getApiUrl() {
        return "https://api-s.streamapp.example";
    }

    @Override
    public final String getEnvName() {
        // The env name, key and code are all distinct from the other environments.
        return "stage";
    }

    @Override
    public final String getEnvKey() {
        return "stageenv";
    }

    @Override
    public final String getEnvCode() {
        return "S";
    }

    @Override
    public final String getIdentityPoolId() {
        return "us-east-1:STAGE_IDENTITY_POOL_ID";
    }

    @Override
    public final String getChannel() {
        return "f";
    }

    @Override
    public final String getRegionName() {
        return "asia_pacific_taiwan";
    }

    @Override
    public final String toString() {
        // This name is the text shown when the config is printed or concatenated.
        return "ServerStage";
    }
}
