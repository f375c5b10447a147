package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.adnetwork.AdCampaignCache;

import java.util.Iterator;

/**
 * Fills URL macros: "[NAME]" is replaced by the source's macro mapping, then by the device's
 * values. The registered listener serves triggers that come with no listener of their own.
 */
public final class TriggerManager {

    static TriggerListener listener = null;

    private TriggerManager() {
    }

    public static void register(TriggerListener triggerListener) {
        listener = triggerListener;
    }

    public static String resolveUrl(String url, AdCampaignCache device, ResponseSource source) {
        if (url == null) {
            return null;
        }
        String out = url;
        if (source != null) {
            Iterator<String> it = source.macroMapping.keys();
            while (it.hasNext()) {
                String key = it.next();
                out = out.replace("[" + key + "]", source.macroMapping.optString(key));
            }
        }
        if (device != null) {
            for (String key : device.keys()) {
                out = out.replace("[" + key + "]", device.get(key));
            }
        }
        return out;
    }
}
