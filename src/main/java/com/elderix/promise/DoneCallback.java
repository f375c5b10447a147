/*
 * Untyped callback; DeferredObject.done wraps it in a typed ResultCallback.
 */
package com.elderix.promise;

/** Called with a resolved value. */
public interface DoneCallback {
    void onDone(Object result);
}
