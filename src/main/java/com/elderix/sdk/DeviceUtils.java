/*
 * Answers questions about the device: network state, memory class, screen size, model, ANDROID_ID
 * and last known location. The methods that take no context read a static application context that
 * prepare stores. Before prepare runs they return their fallback (-1 or 0) instead of failing.
 * Methods that take a Context use it directly and do not need prepare.
 */
package com.elderix.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.elderix.sdk.tracking.ConnectionUtil;

/** Facts about the device. prepare(Context) must run once before the context-free calls. */
public final class DeviceUtils {

    private static Context appContext = null;

    private DeviceUtils() {
    }

    public static void prepare(Context context) {
        // The application context is kept, so a short-lived activity passed in is not held by this
        // static field.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Video creatives need API 16 (MediaCodec-backed playback in the templates). */
    public static boolean isVideoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The network type (ConnectionUtil), or -1 when unknown or offline. */
    public static int getNetworkState() {
        if (appContext == null) {
            return -1;
        }
        int type = ConnectionUtil.getNetworkType(appContext);
        // A type that ConnectionUtil reports as not connected is folded into -1, so callers see
        // one value for both unknown and offline.
        return ConnectionUtil.isConnected(type) ? type : -1;
    }

    /**
     * Rough device class from the memory: 0 low-RAM, 1 under 2 GB, 2 under 4 GB, 3 above; -1 when
     * unknown.
     */
    public static int getDeviceLevel() {
        if (appContext == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        // The system's low-RAM flag takes precedence over the measured total memory.
        if (am.isLowRamDevice()) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long gb = 1024L * 1024L * 1024L;
        if (info.totalMem <= 0) {
            return -1;
        }
        // Example: 3 GB total is not under 2 GB but is under 4 GB, so it gives level 2; exactly 4
        // GB gives 3.
        return info.totalMem < 2 * gb ? 1 : (info.totalMem < 4 * gb ? 2 : 3);
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** 1 for a tablet-sized screen (large or bigger), 0 for a phone. */
    public static int getDeviceState() {
        if (appContext == null) {
            return 0;
        }
        // Keeps only the size bits of screenLayout; LARGE and XLARGE are both at or above LARGE,
        // so both count as a tablet.
        int size = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }

    public static int getDeviceType() {
        return getDeviceState();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Last known {latitude, longitude} when location permission is held, else null. */
    public static double[] getLocation(Context context) {
        try {
            // Either the coarse or the fine permission is enough. Only when both are missing does
            // it return null, without touching LocationManager.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            // Only enabled providers are asked, in the order LocationManager lists them. The first
            // one with a cached fix is used, not the most recent or most accurate fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return new double[] { l.getLatitude(), l.getLongitude() };
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from the location calls is logged and ends in null.
            Logger.logError(e);
        }
        return null;
    }
}
