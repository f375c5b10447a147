/*
 * Immutable snapshot that only code in this package can create, because the constructor is
 * package-private.
 */
package com.elderix.sdk.util;

/** Battery state: charging status and level in percent. */
public final class BatteryInfo {

    public enum Status {
        UNKNOWN,
        CHARGING,
        DISCHARGING,
        NOT_CHARGING,
        FULL
    }

    public final Status status;
    /**
     * Percent of full charge, or -1 when the broadcast gave no usable level or scale.
     */
    public final int level;

    BatteryInfo(Status status, int level) {
        this.status = status;
        this.level = level;
    }
}
