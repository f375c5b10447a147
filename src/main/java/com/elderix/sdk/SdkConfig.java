/*
 * Holds process-wide switches and the ad server address, read from system properties when the
 * class loads.
 */
package com.elderix.sdk;

/**
 * Build-time switches of the SDK and the address of its serving config. The ad servers are
 * reached through adServingEndpoint, read from the system property "elderix.ad.server" (the
 * base URL of the stand-in ad server on this machine); nothing here names a fixed host.
 */
public final class SdkConfig {

    public static boolean debug = Boolean.getBoolean("elderix.debug");
    /**
     * These copies take debug's value once, at class load; changing debug later does not update
     * them, and Logger reads debug itself.
     */
    public static boolean DEBUG = debug;
    public static boolean debugEnabled = debug;
    public static boolean debugMode = debug;

    public static String logTag = "I2WAPI";

    /** Video templates draw on a SurfaceView instead of a TextureView. */
    public static boolean useSurfaceView = false;

    /**
     * Base URL of the ad server (no trailing slash); the serving config is fetched from its
     * /serving_config path. Unset, no config can be fetched and the SDK stays without ads.
     */
    public static String serverBase = System.getProperty("elderix.ad.server");

    /**
     * Derived once at class load from serverBase. Assigning serverBase directly leaves this
     * unchanged, so change both through setServerBase.
     */
    public static String adServingEndpoint = serverBase + "/serving_config";

    private SdkConfig() {
    }

    /** Points the SDK at another ad server (a test's or the start command's stand-in). */
    public static void setServerBase(String base) {
        serverBase = base;
        // With a trailing slash on base, the path would get a double slash.
        adServingEndpoint = base + "/serving_config";
    }
}
