/*
 * Handles a translation request's answer. A 401 triggers a service-ticket refresh through
 * DualCallback and, once that succeeds, the same URL is sent again. A refresh failure, an empty
 * body, invalid JSON or a transport failure all end in onError(null). A good answer passes its
 * data object to onSuccess.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class TranslateCallback implements Callback<String> {
    /**
     * Holds the request URL, which a retry sends unchanged.
     */
    final String text;

    final ApiCallback callback;

    TranslateCallback(String text, ApiCallback callback) {
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        // Unauthorized: refresh the login, then retry the request
        if (response.code() == 401) {
            String url = this.text;
            ApiCallback callback = this.callback;
            // DualCallback rebuilds Retrofit before running this, so the repeated request gets the
            // refreshed token through getClient; another 401 starts the same cycle again.
            CallbackListener successCallback = (object -> retranslate(url, callback, object));
            TranslateCallback translateCallback = this;
            CallbackListener failureCallback = object -> translateCallback.handleResult(object);
            ApiCenter.getInstance().fetchServiceTicket(new DualCallback(successCallback, failureCallback));
            return;
        }
        String result = response.body();
        if (TextUtils.isEmpty(result)) {
            notifyFailure();
            return;
        }

        try {
            if (callback != null) {
                JSONObject object = new JSONObject(result);
                // optJSONObject yields null when data is missing or not an object, and that null
                // is passed on; with a null callback the body is not parsed at all.
                callback.onSuccess(object.optJSONObject("data"));
            }
        } catch (JSONException e) {
            notifyFailure();
        }
    }

    private void handleResult(Object obj){
        notifyFailure();
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        new StringBuilder().append("translate - onFailure - t: ").append(t);
        notifyFailure();
    }

    private void notifyFailure(){
        if (callback != null) {
            callback.onError(null);
        }
    }

    private static void retranslate(String url, ApiCallback callback, Object obj){
        EscapexApi.translate2(url, callback);
    }
}
