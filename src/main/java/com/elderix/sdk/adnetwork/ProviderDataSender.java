/*
 * Asks each provider script that hasn't yet requested its ad units to do so. A failure reports the
 * error and signals not ready; with no providers, ready is signalled at once.
 */
package com.elderix.sdk.adnetwork;

import com.elderix.sdk.ErrorReporter;

public final class ProviderDataSender implements Runnable {
	final PrefetchManager manager;

	public ProviderDataSender(PrefetchManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < this.manager.providers.size(); i++) {
				if (!this.manager.providers.valueAt(i).adUnitsRequested) {
					this.manager.providers.valueAt(i).requestAdUnits();
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.manager.eventListener, t);
			this.manager.notifyReady(false);
			return;
		}

		if(this.manager.providers.size() == 0){
			this.manager.notifyReady(true);
		}
	}
}
