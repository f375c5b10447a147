/*
 * Fixes the unpack folder once, at construction, from the storage path of the ConfigManager
 * instance for the given context.
 */
package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.ConfigManager;

/** Where the SDK's downloaded UI images (its assets zip) are unpacked. */
public final class ResourceManager {

    public final String folder;

    public ResourceManager(Context context) {
        this.folder = ConfigManager.getInstance(context).storagePath;
    }
}
