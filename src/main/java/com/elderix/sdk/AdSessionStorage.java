/*
 * Static checks that gate prefetching: getAllowTypes filters asset kinds by network type,
 * isRestricted looks at connectivity and battery, and canFetch combines the policy's switches with
 * isRestricted.
 */
package com.elderix.sdk;

import android.content.Context;

import com.elderix.sdk.model.asset.Asset.AllowType;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.util.BatteryInfo;
import com.elderix.sdk.util.BatteryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Decides what may be fetched on the current network and device state. */
public class AdSessionStorage {

    public AdSessionStorage() {
    }

    /**
     * The asset kinds that may be fetched on this network: all on Wi-Fi and 4G, all but video on
     * other mobile networks unless the policy allows it, none offline.
     */
    public static List<AllowType> getAllowTypes(PrefetchPolicy policy, int networkType) {
        // Offline yields an empty list that callers may still modify.
        if (!ConnectionUtil.isConnected(networkType)) {
            return new ArrayList<AllowType>();
        }
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw.
        List<AllowType> types = new ArrayList<AllowType>(Arrays.asList(AllowType.values()));
        // Example: a connected non-Wi-Fi, non-4G type with no policy loses VIDEO; the same type
        // with videoOnMobile true keeps every kind.
        if (networkType != ConnectionUtil.WIFI && networkType != ConnectionUtil.MOBILE_4G
                && (policy == null || !policy.videoOnMobile)) {
            types.remove(AllowType.VIDEO);
        }
        return types;
    }

    /** Offline, or the battery is low (under 15%) and not charging. */
    public static boolean isRestricted(int sessionStatus, int networkType, Context context, PrefetchPolicy policy) {
        if (!ConnectionUtil.isConnected(networkType)) {
            return true;
        }
        BatteryInfo battery = BatteryUtils.getBatteryInfo(context);
        // A negative level counts as unknown and does not restrict; a null battery info does not
        // either. Example: level 10 while discharging restricts, level 10 while charging does not.
        return battery != null && battery.level >= 0 && battery.level < 15
                && battery.status != BatteryInfo.Status.CHARGING && battery.status != BatteryInfo.Status.FULL;
    }

    /** A background fetch may run: the policy allows it and the device is not restricted. */
    public static boolean canFetch(int sessionStatus, int networkType, Context context, PrefetchPolicy policy) {
        return policy != null && !policy.disabled && policy.backgroundFetchEnabled
                && !isRestricted(sessionStatus, networkType, context, policy);
    }
}
