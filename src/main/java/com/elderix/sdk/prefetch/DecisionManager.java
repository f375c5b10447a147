/*
 * Holds at most one pending timeout runnable per group name. begin posts a delayed runnable on the
 * handler and records it, and finish or cancel removes it and unposts it. If the runnable fires
 * first, it removes itself and hands the request to rangeListener. All map access is synchronized
 * on the instance, but the listener is called outside that lock.
 */
package com.elderix.sdk.prefetch;

import android.os.Handler;

import com.elderix.sdk.Logger;
import com.elderix.sdk.api.DecisionTimeoutListener;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests waiting for their network units to resolve, one per group. A request still waiting
 * after decisionTimeout goes to rangeListener, which fetches it without the units.
 */
public final class DecisionManager {

    public boolean debug = false;
    public long decisionTimeout = 10000L;
    public Handler handler = null;
    public DecisionTimeoutListener rangeListener = null;

    /**
     * Maps a group name to its posted timeout; an entry exists only while that group's wait is
     * active.
     */
    private final Map<String, Runnable> pending = new HashMap<String, Runnable>();

    public synchronized boolean hasGroup(String groupName) {
        return pending.containsKey(groupName);
    }

    /** Starts waiting for the request's group, unless it already waits. */
    public synchronized void begin(final InternalRequestInfo request) {
        final String group = request.getGroupName();
        // A second begin for a group that is already waiting keeps the first timer and the first
        // request. Without a handler nothing is tracked, so hasGroup stays false.
        if (group == null || pending.containsKey(group) || handler == null) {
            return;
        }
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (DecisionManager.this) {
                    // Identity check: if finish removed this entry and a new begin stored another
                    // runnable, this stale run does nothing.
                    if (pending.remove(group) != this) {
                        return;
                    }
                }
                // Listener exceptions are only logged, so the handler thread keeps running.
                try {
                    if (rangeListener != null) {
                        rangeListener.onDecisionTimeout(request);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        };
        pending.put(group, timeout);
        // decisionTimeout (default 10000 ms) is read at begin, so changing it affects only waits
        // that start later.
        handler.postDelayed(timeout, decisionTimeout);
    }

    /** The group's units answered; its wait ends. */
    public synchronized void finish(String groupName) {
        Runnable timeout = pending.remove(groupName);
        // Finishing a group that has no entry does nothing.
        if (timeout != null && handler != null) {
            handler.removeCallbacks(timeout);
        }
    }

    /** Drops the request's wait without a timeout call. */
    public void cancel(InternalRequestInfo request) {
        finish(request.getGroupName());
    }
}
