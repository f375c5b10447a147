/*
 * Validates the host app's setup in a fixed order, the permission first and then the server
 * address. It keeps the reason for the last failure, which a caller can read after isValid returns
 * false. It also reports the SDK and OS version strings.
 */
package com.elderix.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elderix.sdk.SdkConstants;

/**
 * Checks that the host app is set up for the SDK: it must hold the INTERNET permission and have
 * the ad server's address set (SdkConfig.serverBase).
 */
public final class SettingsValidator {

    private String errorMessage = null;

    public boolean isValid(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            errorMessage = "The app needs the INTERNET permission";
            return false;
        }
        if (com.elderix.sdk.SdkConfig.serverBase == null) {
            errorMessage = "No ad server is set (system property elderix.ad.server)";
            return false;
        }
        // A passing check clears the message, so getErrorMessage returns null after a success even
        // if an earlier call failed.
        errorMessage = null;
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static String getSdkVersion() {
        // String.valueOf turns the constant into text, whatever its type.
        return String.valueOf(SdkConstants.sdkVersion);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
