/*
 * Splits an ApiCallback into two optional listeners. It announces each outcome on the default
 * EventBus as a LoadingEvent, true after success and false after error, whether or not a listener
 * is set.
 */
package mobi.quarador.music.escapexAPI;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.CallbackListener;
import mobi.quarador.music.standard.event.LoadingEvent;

import org.greenrobot.eventbus.EventBus;

final class DualCallback implements ApiCallback {
    final CallbackListener successCallback;

    final CallbackListener failureCallback;

    DualCallback(CallbackListener successCallback, CallbackListener failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Rebuilding Retrofit first makes getClient hand out a client carrying the access token
        // ApiCenter holds at this moment, so any request the success listener sends goes out with
        // it.
        EscapexApi.initRetrofit();
        if (successCallback != null) {
            successCallback.onCallBack(obj);
        }
        EventBus.getDefault().post(new LoadingEvent(true));
    }

    @Override
    public final void onError(Object obj) {
        if (failureCallback != null) {
            failureCallback.onCallBack(obj);
        }
        EventBus.getDefault().post(new LoadingEvent(false));
    }
}
