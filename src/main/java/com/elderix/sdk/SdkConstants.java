/*
 * Constants the SDK reports about itself: its platform name and version number.
 */
package com.elderix.sdk;

/** Fixed values the SDK reports about itself. */
public final class SdkConstants {

    public static final String PLATFORM = "android";

    public static final int sdkVersion = 30500;

    private SdkConstants() {
    }
}
