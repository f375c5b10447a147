/*
 * Interprets the server's answer to a star boost. A usable body is decoded with ParamCodec, parsed
 * as JSON and copied into an ApiResponse. Success records a CreditConsume analytics event and
 * passes the ApiResponse to onSuccess, while a refusal shows a toast chosen by error code.
 * Refusals, transport failures and decode or parse errors all end in onError(null) through
 * notifyFailure.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evtelin.Property;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.escapexAPI.model.ApiResponse;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SuperStarAddCallback implements Callback<String> {
    final ApiCallback callback;

    final long postId;

    final long boostToId;

    SuperStarAddCallback(ApiCallback callback, long postId, long boostToId) {
        this.callback = callback;
        this.postId = postId;
        this.boostToId = boostToId;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        String result = response.body();
        // Comparison ignores case and surrounding whitespace, so FAIL followed by a newline also
        // counts as failure.
        if (TextUtils.isEmpty(result) || "fail".equalsIgnoreCase(result.trim())) {
            notifyFailure();
            return;
        }

        try {
            result = ParamCodec.decode(result);
            JSONObject obj = new JSONObject(result);
            // Missing keys fall back to the opt defaults, false and 0, so an answer without
            // response is a refusal, and one also lacking error_code gets the generic toast.
            boolean success = obj.optBoolean("response");
            int errorCode = obj.optInt("error_code");
            ApiResponse apiResp = new ApiResponse();
            apiResp.success = success;
            apiResp.errorMsg = obj.optString("error_msg");
            // The server's remaining star count is stored as credit.
            apiResp.credit = obj.optInt("remainingStar");
            apiResp.lackStar = obj.optInt("lackStar");
            apiResp.requiredStar = obj.optInt("requiredStar");
            apiResp.errorCode = errorCode;
            apiResp.decutStar = obj.optInt("decutStar");

            if (success) {
                // postId holds the notzz id and boostToId the receiver id given to addSuperStar,
                // so the event records the post, the stars deducted and who received them.
                SysApplication.getInstance().analyticsClient.track("CreditConsume", new Property().withTarget(postId).withAmount(apiResp.decutStar).withReceiver(boostToId));
                if (callback != null) {
                    callback.onSuccess(apiResp);
                }
            } else {
                // Toasts can be shown here because Retrofit delivers this callback on the main
                // thread; codes 14 and 30 have their own messages and every other code shares the
                // generic one.
                switch (errorCode) {
                    case 14:
                        ToastUtil.makeToast(SysApplication.getInstance(), R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case 30:
                        ToastUtil.makeToast(SysApplication.getInstance(), R.string.boost_blocked, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        ToastUtil.makeToast(SysApplication.getInstance(), R.string.BoostFailToast, Toast.LENGTH_SHORT).show();
                        break;
                }
                notifyFailure();
            }
        } catch (Exception e) {
            // A decode or JSON error skips the toast and only reports onError.
            Log.e("EscapexAPI", "superStarAdd onResponse - ex: " + e);
            notifyFailure();
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        notifyFailure();
    }

    private void notifyFailure(){
        if (callback != null) {
            callback.onError(null);
        }
    }
}
