/*
 * Receives the background fetch of the playlist content on the OkHttp thread and caches the body
 * and its Last-Modified header in preferences. It then hands the body to the main thread through
 * MainThreadPostRunnable for version checking and download.
 */
package mobi.quarador.music.aggregate;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

final class DynamicFetchCallback implements ResponseCallback {
    final ServerContentManager outer;
    final String url;
    final Handler handler;

    DynamicFetchCallback(ServerContentManager serverContentManager, String url, Handler handler) {
        outer = serverContentManager;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Response response) {
        try {
            final String body = response.body().string();
            SharedPreferences.Editor editor = outer.preferences.edit();
            editor.putString("resource_string", body);
            String lastModified = response.header("last-modified");
            // The key includes the URL so fetchServerContent can send the matching
            // If-Modified-Since on the next request.
            editor.putString("http_last_modified_dynamic_" + url, lastModified);
            editor.commit();

            // Parsing touches the playlist and its adapter, so it is posted to the main-looper
            // handler rather than run here.
            handler.post(new MainThreadPostRunnable(this, body));
        } catch (IOException ex) {
            Log.e("ServerContent", "IOException - ex: " + ex);
        }
    }

    @Override
    public final void onFailure() {
        // Any non-2xx reply, including 304 Not Modified, ends here and just saves the current
        // playlist.
        AggregateManager.instance.requestSavePlaylist();
    }
}
