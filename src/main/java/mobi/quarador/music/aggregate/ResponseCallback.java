package mobi.quarador.music.aggregate;

import okhttp3.Response;

/**
 * onSuccess receives responses for which response.isSuccessful() is true, onFailure the rest;
 * both run on the okhttp callback thread.
 */
public interface ResponseCallback {
    void onSuccess(Response response);

    void onFailure();
}
