/*
 * Applies the answer to a user profile request to the app's shared state and reports the outcome
 * through a PlaybackListener: onPosition with the user id on success, onStart or onStop otherwise.
 * A decoded JSON answer with a true response and an id sets the user id, credit, artist flag and
 * subscription status on SysApplication. Such an answer may also send a subs request for the same
 * account. Analytics gets the time of the first answer with a positive round trip and the error of
 * each transport failure.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;

import com.evtelin.Property;
import com.evtelin.trackers.Tracker;

import mobi.quarador.music.escapexAPI.listener.PlaybackListener;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.base64.ParamCodec;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class UserProfileCallback implements Callback<String> {
    final String account;

    final PlaybackListener callback;

    UserProfileCallback(String account, PlaybackListener callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        // The round-trip time is reported only once
        if (!Tracker.rttReported) {
            // Same header-arrival timing as ForegroundCallback; the static flag is set only after
            // a positive value, so a zero measurement leaves the report to a later response.
            long rtt = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
            if (rtt > 0) {
                SysApplication.getInstance().analyticsClient.track("SystemUserProfile", new Property().addProperty("code", Integer.valueOf(response.code())).addProperty("rtt", Long.valueOf(rtt)), true);
                Tracker.rttReported = true;
            }
        }

        String result = response.body();
        if (TextUtils.isEmpty(result)) {
            if (callback != null) {
                callback.onStop();
                return;
            }
            return;
        }

        String user = account;
        PlaybackListener successCallback = callback;
        // Starts at 1, so a failed answer without error_code counts as code 1: response false
        // alone calls onStart, while response false with error_code 5 calls onStop.
        int error_code = 1;
        try {
            JSONObject object = new JSONObject(ParamCodec.decode(result));
            // A missing or null response reads as false; a non-boolean value makes getBoolean
            // throw, which ends in onStop through the outer catch.
            boolean isSuccess = object.isNull("response") ? false : object.getBoolean("response");
            if (!isSuccess || object.isNull("id")) {
                if (!object.isNull("error_code")) {
                    error_code = object.getInt("error_code");
                }
                if (successCallback != null) {
                    // Listener exceptions are caught here so the outer catch does not turn them
                    // into an extra onStop.
                    try {
                        if (error_code == 1) {
                            successCallback.onStart();
                        } else {
                            successCallback.onStop();
                        }
                    } catch (Exception ex) {
                        Log.e("EscapexAPI", "doUserProfile serverCallback Exception ==" + ex);
                    }
                }
            } else {
                long userId = object.getLong("id");

                SysApplication.getInstance().setUserId(userId);
                if (!object.isNull("current_heart")) {
                    // Sent as a string and parsed. A non-numeric value throws to the outer catch,
                    // so the remaining fields are skipped and onStop is reported instead.
                    SysApplication.getInstance().creditViewModel.setCredit(Double.parseDouble(object.getString("current_heart")));
                }
                if (!object.isNull("account_type")) {
                    // Only account_type 1 passes true; any other number, or a non-number that
                    // optInt reads as 0, passes false.
                    SysApplication.getInstance().setArtist(1 == object.optInt("account_type"));
                }
                if (!object.isNull("subscription")) {
                    try {
                        JSONObject j = object.getJSONObject("subscription");
                        // The status is applied only when present; a malformed subscription is
                        // logged and the remaining fields are still processed.
                        if (j.has("status")) {
                            SysApplication.getInstance().setSubscriptionStatus(j.optInt("status"));
                        }
                    } catch (Exception e) {
                        Log.e("EscapexAPI", "doUserProfile subscription Exception ==" + e);
                    }
                }
                // Either key can trigger a subs request without profile refresh, so an answer with
                // require_device_id and a device_id differing from getAppId sends two.
                if (!object.isNull("require_device_id")) {
                    EscapexApi.requestSubs(false, user, null);
                }
                if (!object.isNull("device_id")) {
                    String deviceId = object.getString("device_id");
                    if (!SysApplication.getInstance().getAppId().equals(deviceId)) {
                        EscapexApi.requestSubs(false, user, null);
                    }
                }

                // Reached only when every update above succeeded; a throw from any of them goes to
                // the outer catch and onStop instead, though earlier updates stay applied.
                if (successCallback != null) {
                    try {
                        successCallback.onPosition(userId);
                    } catch (Exception ex) {
                        Log.e("EscapexAPI", "doUserProfile serverCallback.onSuccess Exception ==" + ex);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("EscapexAPI", "doUserProfileSuccess - ex: " + ex);
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        // The rtt field carries -1 when connected and -2 when offline, together with the failure
        // message, as in ForegroundCallback.
        SysApplication.getInstance().analyticsClient.track("SystemUserProfile", new Property().addProperty("rtt", Integer.valueOf(SysApplication.getInstance().isNetworkConnected() ? -1 : -2)).addProperty("errMsg", t.getMessage()));
        if (callback != null) {
            callback.onStop();
        }
    }
}
