/*
 * Builds the ad source configuration from one JSON object: providers go into a SparseArray keyed
 * by provider id, units are grouped into per-provider lists, and the inventories array and app
 * object are kept as given. ProviderConfig.parse and UnitEntry.parse return null for a bad entry,
 * and that entry is skipped. A missing top-level key makes the whole result null.
 */
package com.elderix.sdk.config;

import android.util.SparseArray;

import com.elderix.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdSourceConfig {

    /**
     * Keyed by provider id; when two providers share an id, SparseArray.put keeps the later one.
     */
    public SparseArray<ProviderConfig> providers;
    // units grouped by their provider id
    public SparseArray<List<UnitEntry>> unitsByProvider;
    public JSONArray inventories;
    public JSONObject fromJson;
    public long updatedTime;

    /**
     * Requires providers, units, inventories and app; a null json or any missing key is caught,
     * logged, and yields null.
     */
    public static AdSourceConfig fromJson(final JSONObject json) {

        AdSourceConfig cfg = null;
        try {
            cfg = new AdSourceConfig();
            final JSONArray providers = json.getJSONArray("providers");
            final JSONArray units     = json.getJSONArray("units");
            cfg.inventories           = json.getJSONArray("inventories");
            cfg.fromJson              = json.getJSONObject("app");
            cfg.providers             = new SparseArray<ProviderConfig>();
            for (int i=0; i<providers.length(); i++) {

                final ProviderConfig providerCfg = ProviderConfig.parse(providers.getJSONObject(i));
                if (providerCfg != null) {

                    cfg.providers.put(providerCfg.providerId, providerCfg);
                }
            }

            cfg.unitsByProvider = new SparseArray<List<UnitEntry>>();
            for (int i=0; i<units.length(); i++) {

                final UnitEntry entry = UnitEntry.parse(units.getJSONObject(i));
                if (entry != null) {

                    // The list is created on the first unit of each provider, so lists keep input
                    // order; units for ids 3, 5, 3 give key 3 two entries.
                    if (cfg.unitsByProvider.get(entry.providerId) == null) {

                        cfg.unitsByProvider.put(entry.providerId, new ArrayList<UnitEntry>());
                    }

                    cfg.unitsByProvider.get(entry.providerId).add(entry);
                }
            }

            // Optional; absent means 0.
            cfg.updatedTime = json.optLong("updated_time", 0);
        } catch (Exception e) {
            Logger.logException(e);
            cfg = null;
        }

        // Logs the input that failed, or a notice when it was null.
        if (cfg == null) {

            try {
                if (json != null) {

                    Logger.log(json.toString(), new Object[0]);
                } else {

                    Logger.log("AdSourceCfg is null !", new Object[0]);
                }
            } catch (Exception jsonE) {
                Logger.logException(jsonE);
            }
        }

        return cfg;
    }
}
