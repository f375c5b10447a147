/*
 * Reports the round-trip time of a foreground request to analytics as a SystemRtt event for the
 * /foreground endpoint; the response content itself is not used.
 */
package mobi.quarador.music.escapexAPI;

import com.evtelin.Property;

import mobi.quarador.music.standard.application.SysApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ForegroundCallback implements Callback<String> {
    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        if (response.raw() != null) {
            // Time from sending the request to receiving the response headers, from OkHttp's
            // timestamps; a value of zero or less is not reported.
            long rtt = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
            if (rtt > 0) {
                SysApplication.getInstance().analyticsClient.track("SystemRtt", new Property().addProperty("endpoint", "/foreground").addProperty("rtt", Long.valueOf(rtt)));
            }
        }

        new StringBuilder().append("activityForeground - onResponse - code: ").append(response.code());
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        new StringBuilder().append("activityForeground - onFailure - t: ").append(t);
        // On failure the rtt slot carries a code instead of a time: -1 when the device reports a
        // network connection, -2 when it does not, with the throwable's message attached.
        int reason = SysApplication.getInstance().isNetworkConnected() ? -1 : -2;
        SysApplication.getInstance().analyticsClient.track("SystemRtt", new Property().addProperty("endpoint", "/foreground").addProperty("rtt", Integer.valueOf(reason)).addProperty("errMsg", t.getMessage()));
    }
}
