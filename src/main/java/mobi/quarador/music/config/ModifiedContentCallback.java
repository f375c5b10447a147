/*
 * Turns an OkHttp result into a FetchCallback2 call. A 2xx reply whose body reads without error
 * goes to onSuccess with the body and its last-modified header. Network errors, other status codes
 * and read errors go to onFailure.
 */
package mobi.quarador.music.config;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class ModifiedContentCallback implements Callback {
    final ConfigManager manager;
    final FetchCallback2 callback;

    ModifiedContentCallback(ConfigManager manager,
                            FetchCallback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        StringBuilder sb = new StringBuilder("onFailure");
        sb.append(" - e: ").append(e);
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        int httpResponseCode = response.code();
        StringBuilder sb = new StringBuilder("Response status: ");
        sb.append(httpResponseCode);

        boolean configRead = false;
        // isSuccessful covers only 200 to 299, so a 304 Not Modified ends in onFailure.
        if (response.isSuccessful()) {
            try {
                String configInJson = response.body().string();
                String lastModified = response.header("last-modified");
                if (callback != null) {
                    callback.onSuccess(configInJson, lastModified);
                }
                // This is set only after onSuccess returns, so an exception thrown inside
                // onSuccess also leads to onFailure.
                configRead = true;
            } catch (Exception ex) {
                Log.e("ConfigManager", "getModifiedUrlContent - ex: " + ex);
            }
        }
        if (!configRead && callback != null) {
            callback.onFailure();
        }
        // This runs on every path after the callbacks.
        response.close();
    }
}
