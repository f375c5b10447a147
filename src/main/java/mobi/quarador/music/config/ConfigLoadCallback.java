package mobi.quarador.music.config;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

/**
 * When per-app config is enabled, this chains a fetch of the per-app URL and forwards that fetch's
 * outcome to listener; otherwise it forwards the general config's outcome.
 */
public final class ConfigLoadCallback implements ContentCallback {
    final ConfigManager manager;
    final ContentCallback listener;

    public ConfigLoadCallback(ConfigManager manager, ContentCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onContent(String content) {
        ConfigManager manager = this.manager;
        ConfigLoadForwarder forwarder = new ConfigLoadForwarder(this);
        // With per-app config disabled, listener hears the general config's outcome instead.
        if (SysApplication.getInstance().isPerAppConfigEnabled()) {
            String perAppConfigUrl = ServerEnvironment.getAppConfigUrl(true);
            manager.fetchModifiedConfig(perAppConfigUrl,
                    new PerAppConfigCallback(manager, perAppConfigUrl, forwarder));
        } else {
            forwarder.onContent(content);
        }
    }
}
