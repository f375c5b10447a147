/*
 * Derives a device id that stays stable for this install and reads the host app's version code.
 */
package com.elderix.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The SDK's device id and the host app's version. */
public final class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    /** A stable id for this install: the MD5 of ANDROID_ID, or a random one kept in prefs. */
    public static String getDeviceIdentifier(Context context) {
        String androidId = DeviceUtils.getAndroidId(context);
        if (!StringUtil.isEmpty(androidId)) {
            // Hashing means the raw ANDROID_ID is never returned; the result is 32 hex characters.
            return StringUtil.md5(androidId);
        }
        // Without an ANDROID_ID, a random 32-character alphanumeric id is created once and stored,
        // so later calls return the same value.
        android.content.SharedPreferences prefs = context.getSharedPreferences("i2w_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = StringUtil.randomString(32);
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // A failed lookup reports version 0.
            return 0;
        }
    }
}
