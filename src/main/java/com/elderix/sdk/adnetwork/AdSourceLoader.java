/*
 * Rebuilds the manager's provider scripts from the ad source configuration, reading the saved
 * ".ad_source" file when no configuration is in memory. New scripts are created and started before
 * anything old is touched. Waiting listeners are then stopped and cleared, the manager's provider
 * array is swapped, and only after that are the old scripts destroyed. A failure reports the error
 * and signals not ready. With no providers, ready is signalled at once; otherwise it waits for the
 * scripts' READY event in PrefetchManager.
 */
package com.elderix.sdk.adnetwork;

import android.util.SparseArray;

import com.elderix.script.SharedJsonCache;
import com.elderix.sdk.config.AdSourceConfig;
import com.elderix.sdk.config.ProviderConfig;
import com.elderix.sdk.ErrorReporter;

import java.util.Iterator;

import org.json.JSONObject;

public final class AdSourceLoader implements Runnable {
	final PrefetchManager manager;

	public AdSourceLoader(PrefetchManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			if(this.manager.adSourceConfig == null) {
				JSONObject data = this.manager.fileStore.readJson(".ad_source");
				if(data != null) {
					this.manager.adSourceConfig = AdSourceConfig.fromJson(data);
				}
			}

			SparseArray<AdNetworkScript> newProviders = new SparseArray<AdNetworkScript>();
			if(this.manager.adSourceConfig != null) {
				// Clears every ad's owner, so no ad stays held by a group from the previous
				// configuration.
				this.manager.reset();
				for(int i = 0; i < this.manager.adSourceConfig.providers.size(); i++){
					ProviderConfig config = this.manager.adSourceConfig.providers.valueAt(i);
					AdNetworkScript script = new AdNetworkScript(
						this.manager,
						this.manager.adSourceConfig.fromJson,
						this.manager.adSourceConfig.inventories,
						config,
						this.manager.adSourceConfig.unitsByProvider.get(config.providerId));
					newProviders.put(config.providerId, script);
				}
			}

			// The shared cache is emptied before any new script starts.
			SharedJsonCache.getInstance().clear();

			for(int i = 0; i < newProviders.size(); i++) {
				AdNetworkScript sc = newProviders.valueAt(i);
				sc.start();
			}

			// Every listener still waiting on a unit from the old scripts is stopped and forgotten
			// before those scripts are replaced.
			synchronized(this.manager.ownerMap) {
				Iterator<AdNetworkListener> iterator = this.manager.ownerMap
						.values()
						.iterator();
				while(iterator.hasNext()) {
					AdNetworkListener listener = iterator.next();
					listener.onStop();
				}

				this.manager.ownerMap.clear();
			}

			// Old scripts are destroyed only after the new array is in place.
			SparseArray<AdNetworkScript> oldProviders = this.manager.providers;
			this.manager.providers = newProviders;
			for(int i = 0; i < oldProviders.size(); i++) {
				AdNetworkScript sc = oldProviders.valueAt(i);
				sc.destroy();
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
