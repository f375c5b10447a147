// Stand-in for Netroid in this build: what a request tells its caller, on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    /** Bytes so far of a download; fileSize is -1 when the server does not say. */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
