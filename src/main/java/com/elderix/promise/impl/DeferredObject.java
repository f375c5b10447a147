/*
 * Holds one value and a list of waiting callbacks under its own lock. then either queues a
 * callback or, once resolved, runs it at once; resolve stores the value, takes the queue and runs
 * it outside the lock; reject settles without running anything. done and pipe are built on then,
 * and promise() returns this same object.
 */
package com.elderix.promise.impl;

import com.elderix.promise.Deferred;
import com.elderix.promise.DoneCallback;
import com.elderix.promise.DonePipe;
import com.elderix.promise.Promise;
import com.elderix.promise.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A promise that is resolved once; callbacks added before run on the resolving thread, callbacks
 * added after run at once.
 */
public class DeferredObject<D, F, P> implements Deferred<D, F, P> {

    /**
     * Waiting callbacks; resolve and reject both empty it, so no queued callback runs more than
     * once.
     */
    private final List<ResultCallback<D>> callbacks = new ArrayList<ResultCallback<D>>();
    private boolean resolved = false;
    private boolean rejected = false;
    private D value;

    @Override
    public Deferred<D, F, P> resolve(D value) {
        List<ResultCallback<D>> run;
        synchronized (this) {
            // Settling a second time, in either direction, throws IllegalStateException.
            if (resolved || rejected) {
                throw new IllegalStateException("Deferred already settled");
            }
            resolved = true;
            this.value = value;
            // Callbacks run on a copy after the lock is released, so other threads calling then
            // are not held up by slow callbacks, and a callback that adds another sees resolved
            // and runs it at once.
            run = new ArrayList<ResultCallback<D>>(callbacks);
            callbacks.clear();
        }
        for (ResultCallback<D> cb : run) {
            cb.onResult(value);
        }
        return this;
    }

    @Override
    public Deferred<D, F, P> reject(F failure) {
        synchronized (this) {
            if (resolved || rejected) {
                throw new IllegalStateException("Deferred already settled");
            }
            rejected = true;
            // Pending callbacks are dropped and none is called; the failure value is not stored.
            callbacks.clear();
        }
        return this;
    }

    @Override
    public Promise<D, F, P> promise() {
        return this;
    }

    @Override
    public Promise<D, F, P> then(ResultCallback<D> callback) {
        boolean now;
        synchronized (this) {
            // The check and the queueing share the lock with resolve, so a callback is either
            // queued before resolve copies the list or sees resolved and runs right here.
            now = resolved;
            if (!now) {
                callbacks.add(callback);
            }
        }
        if (now) {
            callback.onResult(value);
        }
        return this;
    }

    @Override
    public Promise<D, F, P> done(final DoneCallback callback) {
        return then(new ResultCallback<D>() {
            @Override
            public void onResult(D result) {
                callback.onDone(result);
            }
        });
    }

    @Override
    public <D_OUT, F_OUT, P_OUT> Promise<D_OUT, F_OUT, P_OUT> pipe(final DonePipe<D, D_OUT, F_OUT, P_OUT> pipe) {
        // next resolves with the value of the promise the step returns, only after both this
        // promise and that one resolve; the step itself runs once, from this object's callback.
        final DeferredObject<D_OUT, F_OUT, P_OUT> next = new DeferredObject<D_OUT, F_OUT, P_OUT>();
        then(new ResultCallback<D>() {
            @Override
            public void onResult(D result) {
                pipe.pipeDone(result).then(new ResultCallback<D_OUT>() {
                    @Override
                    public void onResult(D_OUT out) {
                        next.resolve(out);
                    }
                });
            }
        });
        return next;
    }
}
