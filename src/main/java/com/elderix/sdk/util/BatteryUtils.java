/*
 * Turns the battery broadcast the system keeps into a BatteryInfo, mapping the raw level, scale
 * and status extras in one pass.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Reads the sticky battery broadcast. */
public final class BatteryUtils {

    private BatteryUtils() {
    }

    /** The battery state, or null when the system gives none. */
    public static BatteryInfo getBatteryInfo(Context context) {
        // A null receiver registers nothing; the call only returns the current sticky intent, so
        // there is nothing to unregister.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 on scale 50 gives 45 * 100 / 50 = 90. Integer division truncates, and a missing
        // level or a scale of 0 or below gives -1.
        int percent = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
        BatteryInfo.Status status;
        switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = BatteryInfo.Status.CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                status = BatteryInfo.Status.DISCHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status = BatteryInfo.Status.NOT_CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status = BatteryInfo.Status.FULL;
                break;
            // Any status code not listed, including the -1 used when the extra is absent, becomes
            // UNKNOWN.
            default:
                status = BatteryInfo.Status.UNKNOWN;
        }
        return new BatteryInfo(status, percent);
    }
}
