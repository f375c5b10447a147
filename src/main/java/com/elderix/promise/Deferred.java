/*
 * Adds settling to Promise; DeferredObject's promise() returns the same object.
 */
package com.elderix.promise;

/** The writable side of a promise. */
public interface Deferred<D, F, P> extends Promise<D, F, P> {

    Deferred<D, F, P> resolve(D value);

    Deferred<D, F, P> reject(F failure);

    Promise<D, F, P> promise();
}
