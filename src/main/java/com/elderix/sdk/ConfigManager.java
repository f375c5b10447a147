/*
 * Resolves the SDK's storage locations once per process and hands them out through a lazily
 * created singleton. The constructor prefers a cache directory under the app's files dir. It falls
 * back to one under the app's cache dir when the first cannot be created or written. The chosen
 * directory becomes cacheDir, basePath and the static Asset.cacheDir that other code reads. The
 * static helpers do not need the instance: they give the free space for a path and an MD5 checksum
 * of a file's contents.
 */
package com.elderix.sdk;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Where the SDK keeps its files. The store (config files) and the creative cache live under the
 * app's files dir ("i2w/"); the backup cache path is under the app's cache dir. Asset URLs in the
 * ad profiles are absolute, so the URL bases are empty; local files are reached through basePath.
 */
public final class ConfigManager {

    private static ConfigManager instance = null;
    /**
     * Static, so it reflects the most recent construction; with the singleton, that is the only
     * one.
     */
    private static boolean primaryAvailable = false;

    public boolean storageAvailable = false;
    /** Prefix of the SDK's config store files. */
    public String storeName = null;
    /** Root of the SDK's own files, ends with a separator. */
    public String storagePath = null;
    /** Downloaded creatives, ends with a separator. */
    public String cacheDir = null;
    public String primaryPath = null;
    public String backupPath = null;
    /** Prefix for a creative's local file as a URL. */
    public String basePath = null;
    public String baseUrl = "";
    public String mediaBaseUrl = "";
    public String imageBaseUrl = "";

    private ConfigManager(Context context) {
        File root = new File(context.getFilesDir(), "i2w");
        File cache = new File(root, "cache");
        File backup = new File(context.getCacheDir(), "i2w");
        // The primary is usable only when the directory exists or can be created, and is writable.
        primaryAvailable = (cache.isDirectory() || cache.mkdirs()) && cache.canWrite();
        // The backup dir is created whatever the primary's state, so it is ready as a fallback;
        // the mkdirs result is ignored and only canWrite below decides.
        backup.mkdirs();
        this.storageAvailable = primaryAvailable || backup.canWrite();
        this.storagePath = root.getAbsolutePath() + File.separator;
        this.storeName = this.storagePath + "store" + File.separator;
        this.primaryPath = cache.getAbsolutePath() + File.separator;
        this.backupPath = backup.getAbsolutePath() + File.separator;
        // Every creative path depends on this choice. It is made once and is not revisited if the
        // primary becomes writable later.
        this.cacheDir = primaryAvailable ? this.primaryPath : this.backupPath;
        this.basePath = "file://" + this.cacheDir;
        // Publishes the directory to Asset statically, which AdValidator.fileSize depends on.
        com.elderix.sdk.model.asset.Asset.cacheDir = this.cacheDir;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The application context
     * is kept when there is one, so an activity passed in is not retained.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static boolean isPrimaryPathAvailable() {
        return primaryAvailable;
    }

    /** Free bytes on the file system that holds path, or -1 when it cannot be read. */
    public static long getFreeSpace(String path) {
        try {
            File f = new File(path);
            // Walks up to the nearest existing ancestor, because StatFs needs an existing path; a
            // file not yet downloaded is measured on its directory's file system.
            while (f != null && !f.exists()) {
                f = f.getParentFile();
            }
            if (f == null) {
                return -1;
            }
            StatFs stat = new StatFs(f.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Throwable t) {
            return -1;
        }
    }

    /** Room left for the file at path (free space of its file system). */
    public static long sizeOf(String path) {
        return getFreeSpace(path);
    }

    /** MD5 of the file's bytes as lower-case hex, or null when it cannot be read. */
    public static String fileChecksum(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as ff
                // rather than a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
