/*
 * Decides whether an ad can be shown from what is on disk and on the network. Its asset files must
 * exist with non-zero length in the creative cache, and the current connection must match what the
 * creative needs. Paths are built by appending each asset's fileName to a cache directory that
 * ConfigManager ends with a separator. hasValidFiles and getFrameworkStatus read that directory
 * through ConfigManager.getInstance. fileSize instead reads the static Asset.cacheDir, which only
 * ConfigManager's constructor sets, so fileSize reports 0 until ConfigManager has been created.
 */
package com.elderix.sdk;

import android.content.Context;

import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.tracking.ConnectionUtil;

import java.io.File;

/** Checks an ad's files in the creative cache and its network needs. */
public final class AdValidator {

    /** getFrameworkStatus: the VPAID page is in the cache. */
    public static final int FRAMEWORK_READY = 4;

    private AdValidator() {
    }

    /** Every file asset is in the cache and not empty. */
    public static boolean hasValidFiles(Context context, AssetMap assets) {
        if (assets == null) {
            return false;
        }
        String dir = ConfigManager.getInstance(context).cacheDir;
        for (Asset asset : assets.values()) {
            // Assets without a file are skipped, so a map that holds none of them passes.
            if (asset.hasFile()) {
                File f = new File(dir + asset.fileName);
                // A zero-length file fails the check just like an absent one.
                if (!f.exists() || f.length() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Bytes of the asset's cached file (0 when absent). */
    public static long fileSize(Asset asset) {
        if (asset == null || !asset.hasFile() || Asset.cacheDir == null) {
            return 0L;
        }
        File f = new File(Asset.cacheDir + asset.fileName);
        return f.exists() ? f.length() : 0L;
    }

    /** The connection meets the creative's need: any when it needs none (0), else that type. */
    public static boolean isValid(int connectionType, int requiredType) {
        if (requiredType == 0) {
            return true;
        }
        // Example: requiredType 1 passes with connectionType 1 when it is connected; it fails with
        // connectionType 2, or with a type that ConnectionUtil reports as not connected.
        return ConnectionUtil.isConnected(connectionType) && connectionType == requiredType;
    }

    /** FRAMEWORK_READY when the VPAID page is cached, else 0. */
    public static int getFrameworkStatus(Context context, VpaidAsset asset) {
        if (asset == null || asset.fileName == null) {
            return 0;
        }
        File f = new File(ConfigManager.getInstance(context).cacheDir + asset.fileName);
        return f.exists() && f.length() > 0 ? FRAMEWORK_READY : 0;
    }
}
