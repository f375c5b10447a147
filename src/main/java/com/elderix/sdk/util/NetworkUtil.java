/*
 * Answers, through the platform's permission check, whether the calling process or this app holds
 * ACCESS_NETWORK_STATE; the class keeps no state and cannot be instantiated.
 */
package com.elderix.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app may read the network state. */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean hasNetworkPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
