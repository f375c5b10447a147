/*
 * Turns the answer to a sticker request into a call on the wrapped ApiCallback. A usable body is
 * decoded with ParamCodec and passed to onSuccess. A decode exception or a transport failure
 * becomes an onError message. When the callback is null the answer is ignored.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.base64.ParamCodec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StickerCallback implements Callback<String> {

    final ApiCallback callback;

    public StickerCallback(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        if (callback != null) {
            String result = response.body();
            // An empty body or the exact fail text with its newline is not decoded; only that
            // exact form matches, so a bare fail is decoded.
            if (TextUtils.isEmpty(result) || "fail\n".equals(result)) {
                callback.onSuccess("getSticker Failed");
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
        Log.e("EscapexAPI", "getSticker - onFailure");
        if (callback != null) {
            callback.onError("getSticker onFailure");
        }
    }
}
