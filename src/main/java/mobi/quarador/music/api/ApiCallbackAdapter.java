package mobi.quarador.music.api;

/**
 * Adapter for callback, handle both success and fail.
 */
public abstract class ApiCallbackAdapter implements ApiCallback {

    /**
     * Success and error both end in onComplete, and the payload is dropped.
     */
    @Override
    public final void onSuccess(Object o) {
        onComplete();
    }

    @Override
    public final void onError(Object e) {
        onComplete();
    }

    public abstract void onComplete();
}
