/*
 * Handles the answer to a subs request. When created with shouldRefresh, it chains a profile
 * lookup for the same account and lets SubsCallbackAdapter notify the listener. Otherwise the
 * listener is told right away. The body is never read, so any HTTP answer counts as done, and a
 * transport failure also just notifies the listener.
 */
package mobi.quarador.music.escapexAPI;

import android.util.Log;

import mobi.quarador.music.escapexAPI.listener.CallbackListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SubsCallback implements Callback<String> {
    final boolean shouldRefresh;

    final String account;

    final CallbackListener callback;

    SubsCallback(boolean shouldRefresh, String account, CallbackListener callback) {
        this.shouldRefresh = shouldRefresh;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        if (shouldRefresh) {
            try {
                // The listener then hears back only if the profile lookup succeeds; an exception
                // while starting it is logged and the listener is not called.
                EscapexApi.requestUserProfile(account, new SubsCallbackAdapter(this));
                return;
            } catch (Exception e) {
                Log.e("EscapexAPI", "doSubs - onResponse - Exception: " + e);
                return;
            }
        }
        if (callback != null) {
            callback.onCallback();
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        if (callback != null) {
            callback.onCallback();
        }
    }
}
