/*
 * Handles the general config download for ConfigManager. A non-empty body is merged into
 * manager.config and the whole result is written to the config file. Only a successful write
 * records lastModified under the URL's key and as last_config_ts_general. The listener always
 * hears the raw body, or null on failure, so the next step runs either way.
 */
package mobi.quarador.music.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class GeneralConfigCallback implements FetchCallback2 {
    final ConfigManager manager;
    final String url;
    final ContentCallback listener;

    public GeneralConfigCallback(ConfigManager manager, String url,
                         ContentCallback listener) {
        this.manager = manager;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String content, String lastModified) {
        StringBuilder sb = new StringBuilder("fetchS3GeneralConfig");
        sb.append(" - content: ").append(content)
                .append(", last modified: ").append(lastModified);
        if (!TextUtils.isEmpty(content)) {
            manager.config = manager.mergeContent(content, manager.config);
            // Tying the stamps to the write means a failed save cannot make the next conditional
            // request skip a config that was never stored.
            if (manager.writeConfigFile(manager.gson.toJson(manager.config))) {
                // Update to preference file.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(manager.context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("http_last_modified_" + url, lastModified);
                editor.putString("last_config_ts_general", lastModified);
                editor.apply();
            }
        }
        if (listener != null) {
            listener.onContent(content);
        }
    }

    @Override
    public final void onFailure() {
        if (listener != null) {
            listener.onContent(null);
        }
    }
}
