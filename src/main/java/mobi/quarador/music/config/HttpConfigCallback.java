/*
 * Adapts OkHttp's callback to FetchCallback. Transport errors and non-2xx responses, which include
 * a 304 Not Modified answer to the conditional GET, become onFailure. A 2xx body and its
 * Last-Modified header go to onSuccess.
 */
package mobi.quarador.music.config;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class HttpConfigCallback
        implements Callback
{
    final AdConfigManager manager;
    final FetchCallback callback;

    HttpConfigCallback(AdConfigManager adconfigmanager, FetchCallback fetchcallback)
    {
        manager = adconfigmanager;
        callback = fetchcallback;
    }

    @Override
	public final void onFailure(Call call, IOException exception)
    {
        (new StringBuilder("onFailure - e: ")).append(exception);
        if(callback != null)
            callback.onFailure();
    }

    @Override
	public final void onResponse(Call call, Response response)
    {
        (new StringBuilder("Response status: ")).append(response.code());
        boolean flag = false;
        if(response.isSuccessful())
            try
            {
                String s = response.body().string();
                // Null when the server sends no Last-Modified header; it is passed on unchanged.
                String s1 = response.header("last-modified");
                if(callback != null)
                    callback.onSuccess(s, s1);
                // An exception from reading the body or from onSuccess itself leaves flag false,
                // so onFailure follows, and a callback that throws partway through hears both.
                flag = true;
            }
            catch(Exception exception)
            {
                Log.e("ConfigAdManager", (new StringBuilder("getModifiedUrlContent - ex: ")).append(exception).toString());
                flag = false;
            }
        if(!flag && callback != null)
            callback.onFailure();
        // Closed after the callback returns, releasing the connection.
        response.close();
    }
}
