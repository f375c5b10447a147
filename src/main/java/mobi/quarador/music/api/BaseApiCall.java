/*
 * Runs an API request off the main thread and reports its outcome to an ApiCallback on the main
 * thread. Each subclass passes an ApiRequest whose doApi builds a Retrofit Call, and fetchResponse
 * executes it synchronously on the io scheduler. A successful response becomes success. Any
 * non-2xx status becomes an ApiException carrying the status, message, headers and error body.
 * handleError turns timeouts into code 999. On a first 401 it fetches a new service ticket through
 * ApiCenter, has the subclass rebuild its client with initClient, and then repeats the request
 * once with retry set.
 */
package mobi.quarador.music.api;

import android.annotation.SuppressLint;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;

import java.net.SocketTimeoutException;

import mobi.quarador.music.standard.event.LoadingEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

abstract class BaseApiCall {

    @SuppressLint("CheckResult")
    protected final void request(final ApiCallback callback, final ApiRequest request) {
        request(callback, request, false);
    }

    @SuppressLint("CheckResult")
    private void request(ApiCallback callback, ApiRequest request, boolean retry) {
        // The outcome is handed over on the main thread: a value goes to notifySuccess through
        // requestAgain, and any throwable goes to handleError along with this attempt's retry
        // flag.
        Single.create(emitter -> fetchResponse(request, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> requestAgain(callback, result), error -> handleError(callback, request, error, retry));
    }

    private static void fetchResponse(ApiRequest request, SingleEmitter emitter) throws Exception {
        Response response = request.doApi().execute();
        if (response.isSuccessful()) {
            Object data = response.body();
            if (data == null) {
                // A successful response with no body still counts as success; the empty string
                // keeps the Single's value non-null, which RxJava 2 requires in onSuccess.
                data = "";
            }
            emitter.onSuccess(data);
        } else {
            ResponseBody errorBody = response.errorBody();
            // With no error body the ApiException carries "{}" as its response text.
            String errorMessage = errorBody != null ? errorBody.string() : "{}";
            emitter.onError(new ApiException(response.code(), response.message(), response.headers().toMultimap(), errorMessage));

        }
    }

    private void requestAgain(ApiCallback callback, Object result) throws Exception {
        notifySuccess(callback, result);
    }

    private void handleError(ApiCallback callback, ApiRequest request, Throwable error, boolean retry) throws Exception {
        // Timeouts become code 999 "Server Timeout". A first 401 resends through resumeRequest(),
        // which calls doApi again, so doApi must build a new Call each time.
        if (error instanceof SocketTimeoutException) {
            notifyFailure(callback, new ApiException(999, "Server Timeout"));
        } else if (!retry && error instanceof ApiException && ((ApiException) error).getCode() == 401) {
            // refresh the login, then retry the request
            executeWithCallbacks(result -> resumeRequest(callback, request, result), result -> notifyAuthFailure(callback, result));

        } else {
            notifyFailure(callback, error);
        }
    }

    private void resumeRequest(ApiCallback callback, ApiRequest request, Object result) {
        // A retry that again gets 401 is reported to the callback without another login check.
        request(callback, request, true);
    }

    private void notifyAuthFailure(ApiCallback callback, Object result) {
        // The callback gets whatever the ticket fetch reported, not the original 401 error.
        notifyFailure(callback, result);
    }

    static void notifySuccess(ApiCallback callback, Object object) {
        new StringBuilder("returnSuccess").append(object == null ? "null" : (Object) object.getClass());
        new StringBuilder("returnSuccess result: ").append(object);
        // A null callback means the result is dropped without notice.
        if (callback != null) {
            callback.onSuccess(object);
        }
    }

    static void notifyFailure(ApiCallback callback, Object sender) {
        if (callback != null) {
            callback.onError(sender);
        }
    }

    /**
     * Fetches a fresh service ticket. On success it first rebuilds this client with initClient, so
     * a retried request uses the new ticket, and then runs successCallback. A LoadingEvent follows
     * the callback, true after success and false after failure.
     */
    protected void executeWithCallbacks(final CallbackListener successCallback, final CallbackListener errorCallback) {
        ApiCenter apiCenter = ApiCenter.getInstance();
        apiCenter.fetchServiceTicket(new ApiCallback() {

            @Override
            public void onSuccess(final Object object) {
                initClient();
                if (successCallback != null) {
                    successCallback.onCallBack(object);
                }
                EventBus.getDefault().post(new LoadingEvent(true));

            }

            @Override
            public void onError(final Object object) {
                if (errorCallback != null) {
                    errorCallback.onCallBack(object);
                }
                EventBus.getDefault().post(new LoadingEvent(false));
            }

        });
    }

    /**
     * Subclasses rebuild their Retrofit client here from the current service ticket; it runs at
     * construction and again after each ticket refresh.
     */
    abstract void initClient();
}
