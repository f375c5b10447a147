/*
 * Delivers the outcome of a comment deletion to an ApiCallback. A non-empty body is decoded with
 * ParamCodec and handed to onSuccess. An empty body, a decode exception or a transport failure
 * each reach onError with a fixed message. Nothing happens when the callback is null.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.base64.ParamCodec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class DeleteCommentCallback implements Callback<String> {
    final ApiCallback callback;

    DeleteCommentCallback(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        if (callback != null) {
            String result = response.body();
            // Retrofit leaves the body null for non-2xx answers, so a refused deletion also ends
            // here instead of being decoded.
            if (TextUtils.isEmpty(result)) {
                callback.onError("deleteCommentMessage Failed - result is empty");
                return;
            }
            try {
                callback.onSuccess(ParamCodec.decode(result));
            } catch (Exception e) {
                callback.onError("Decode Fail");
            }
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        Log.e("EscapexAPI", "deleteCommentMessage - onFailure");
        if (callback != null) {
            callback.onError("deleteCommentMessage onFailure");
        }
    }
}
