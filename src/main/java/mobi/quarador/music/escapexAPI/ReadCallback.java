/*
 * Receives the answer to a request and takes no action on it: neither a response nor a failure
 * changes any state or reaches a caller.
 */
package mobi.quarador.music.escapexAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ReadCallback implements Callback<String> {
    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        new StringBuilder().append("activityRead - onResponse - code: ").append(response.code());
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        new StringBuilder().append("activityRead - onFailure - t: ").append(t);
    }
}
