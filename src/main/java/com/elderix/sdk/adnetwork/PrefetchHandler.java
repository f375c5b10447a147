/*
 * Handler bound to the given looper that keeps a reference to the manager and ignores every
 * message it receives.
 */
package com.elderix.sdk.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class PrefetchHandler extends Handler {
	final PrefetchManager manager;

	public PrefetchHandler(PrefetchManager manager, Looper looper) {
		super(looper);
		
		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
}
