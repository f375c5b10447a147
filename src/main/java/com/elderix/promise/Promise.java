package com.elderix.promise;

/** A result that arrives later: done value D, failure F, progress P. */
public interface Promise<D, F, P> {

    /** Calls back with the value once resolved (at once when already resolved). */
    Promise<D, F, P> done(DoneCallback callback);

    /** As done, typed. */
    Promise<D, F, P> then(ResultCallback<D> callback);

    /** Chains another step: its promise is resolved with the step's result. */
    <D_OUT, F_OUT, P_OUT> Promise<D_OUT, F_OUT, P_OUT> pipe(DonePipe<D, D_OUT, F_OUT, P_OUT> pipe);
}
