/*
 * Passes each tag and message straight to the SDK's Logger, with no filtering here.
 */
package com.torrobex.sdk.util;

import com.elderix.sdk.Logger;

/** Debug log of the public facades, written through the SDK's logger. */
public final class SdkLog {

    private SdkLog() {
    }

    public static void d(String tag, String message) {
        Logger.log(tag, message);
    }
}
