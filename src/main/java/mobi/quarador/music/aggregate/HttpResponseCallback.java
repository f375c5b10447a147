/*
 * Adapts OkHttp's Callback to ResponseCallback, routing 2xx replies to onSuccess and all others to
 * onFailure; transport errors reach neither.
 */
package mobi.quarador.music.aggregate;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class HttpResponseCallback implements Callback {
    final ServerContentManager outer;
    final ResponseCallback listener;

    HttpResponseCallback(ServerContentManager serverContentManager, ResponseCallback listener) {
        outer = serverContentManager;
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        // failures are ignored
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        } else if (listener != null) {
            listener.onFailure();
        }
        // The response is closed after the listener returns, so the listener must read the body
        // synchronously, as DynamicFetchCallback does.
        response.close();
    }
}
