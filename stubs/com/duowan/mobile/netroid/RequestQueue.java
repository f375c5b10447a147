// Stand-in for Netroid in this build: a request queue run by worker threads over a Network.
package com.duowan.mobile.netroid;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Requests added before start() wait for it. Results are delivered on the main thread. */
public class RequestQueue {

    private final Network network;
    private final Thread[] dispatchers;
    private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<>();

    public RequestQueue(Network network, int threadPoolSize) {
        this.network = network;
        this.dispatchers = new Thread[threadPoolSize];
    }

    public synchronized void start() {
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new Thread(this::dispatch, "Netroid-" + i);
            dispatchers[i].setDaemon(true);
            dispatchers[i].start();
        }
    }

    public synchronized void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].interrupt();
                dispatchers[i] = null;
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        queue.add(request);
        return request;
    }

    private void dispatch() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            execute(request);
        }
    }

    private <T> void execute(Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        try {
            request.deliverSuccess(network.performRequest(request));
        } catch (NetroidError error) {
            request.deliverError(error);
        } catch (RuntimeException e) {
            request.deliverError(new NetroidError(e));
        }
    }
}
