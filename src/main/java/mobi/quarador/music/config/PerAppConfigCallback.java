/*
 * Per-app counterpart of GeneralConfigCallback for ConfigManager, with the same merge, write and
 * stamp steps, but the timestamp is recorded as last_config_ts_general_perapp. The body is
 * overlaid on whatever manager.config holds when this runs, so an earlier general merge forms its
 * base.
 */
package mobi.quarador.music.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

final class PerAppConfigCallback implements FetchCallback2 {
    final ConfigManager manager;
    final String url;
    final ContentCallback listener;

    PerAppConfigCallback(ConfigManager manager, String url,
                         ContentCallback listener) {
        this.manager = manager;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String response, String lastModified) {
        StringBuilder sb = new StringBuilder("fetchS3PerAppConfig");
        sb.append(" - response: ").append(response)
                .append(", last modified: ").append(lastModified);
        if (!TextUtils.isEmpty(response)) {
            manager.config = manager.mergeContent(response, manager.config);
            // The full merged config is written, so the file holds every merged value and not just
            // this response.
            if (manager.writeConfigFile(manager.gson.toJson(manager.config))) {
                // Update to preference file.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(manager.context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("http_last_modified_" + url, lastModified);
                editor.putString("last_config_ts_general_perapp", lastModified);
                editor.apply();
            }
        }
        if (listener != null) {
            listener.onContent(response);
        }
    }

    @Override
    public final void onFailure() {
        // Failure leaves manager.config, the file and the stamps untouched.
        if (listener != null) {
            listener.onContent(null);
        }
    }
}
