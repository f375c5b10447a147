/*
 * Copies and unpacks bundled sticker assets into a hidden .interchan folder on external storage,
 * and maps sticker image names back to local file URLs. Zip packs named prefix_NN_0X.zip unpack to
 * stickers/<pack>/<NN>/<f or c>, where 01 maps to f and 02 to c. A pack is skipped when its target
 * folder already holds files. Image names of the form pack_NN_NN_NN_T_N.png are looked up in the f
 * or c folder chosen by type T, then in the other one. A one-time rename, guarded by a shared
 * preference, moves a legacy sticker folder to the short package name.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.application.SysApplication;

public class StickerAssets {
    private static final String logTag = "f";

    /**
     * Copies only the first asset in water_mark whose name contains articon_tag_android, then
     * stops. The copy is repeated on every call.
     */
    public static void copyWatermarkAssets(Context context) {
        try {
            String[] fileNames = context.getAssets().list("water_mark");
            int length = fileNames.length;
            for (int i = 0; i < length; i++) {
                String fileName = fileNames[i];
                if (fileName.contains("articon_tag_android")) {
                    File rootFile = new File(Environment.getExternalStorageDirectory() + "/.interchan/watermark" + File.separator + SysApplication.shortPackageName, fileName);
                    new StringBuilder("ARTICON rootFile==").append(rootFile.getPath());
                    FileUtils.copyToFile(context.getAssets().open("water_mark" + File.separator + fileName), rootFile);
                    return;
                }
            }
        } catch (IOException e) {
            Log.e(logTag, "IOException ==" + e);
        }
    }

    public static void initStickers(Context context) {
        // The package's sticker folder is prepared before this package's packs are unpacked into
        // it.
        FileUtils.prepareDirectory(new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + SysApplication.shortPackageName));
        unpackStickerPack(context);
    }

    public static void unpackStickerPack(Context context) {
        unpackAssets(context, "sticker_files", SysApplication.shortPackageName);
    }

    public static void unpackDefaultArticons(Context context) {
        // Default packs use the a000generic prefix, which contains generic, so they unpack under
        // stickers/generic.
        unpackAssets(context, "default_articons", "a000generic");
    }

    /**
     * An error opening one zip is logged and the loop moves on. An error listing the asset
     * directory ends the call.
     */
    private static void unpackAssets(Context context, String assetDir, String prefix) {
        try {
            String[] fileNames = context.getAssets().list(assetDir);
            int length = fileNames.length;
            for (int i = 0; i < length; i++) {
                String assetFileName = fileNames[i];
                // For example, prefix abc matches abc_03_02.zip, giving set 03 and folder c. The
                // prefix is inserted into the pattern without quoting.
                Matcher m = Pattern.compile("^" + prefix + "_(\\d{2})_(0[12])\\.zip$").matcher(assetFileName);
                if (m.find() && !isUnpacked(assetFileName)) {
                    new StringBuilder("assetFileName: ").append(assetFileName).append(" unpack......");
                    String sn = m.group(1);
                    // Any prefix containing generic shares the generic folder.
                    String pn = prefix.contains("generic") ? "generic" : prefix;
                    String dirName = "01".equals(m.group(2)) ? "f" : "c";
                    String unpackedDir = new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + pn + "/" + sn, dirName).getPath();
                    try {
                        FileUtils.unzipToDirectory(context.getAssets().open(assetDir + File.separator + assetFileName), unpackedDir);
                    } catch (IOException e) {
                        Log.e(logTag, "IOException ==" + e);
                    }
                }
            }
        } catch (IOException e2) {
            Log.e(logTag, "IOException ==" + e2);
        }
    }

    /**
     * Works out the target folder from the file name alone, as unpackAssets does. Returns true
     * only when that folder exists and lists at least one entry. A name not matching its pattern
     * (a letter, three digits, then word characters) gives false, so such a pack is unpacked again
     * on every call.
     */
    public static boolean isUnpacked(String articonZipFileName) {
        boolean unpack = false;
        Matcher m = Pattern.compile("^([a-z]\\d{3}\\w*)_(\\d{2})_(0[12])\\.zip$").matcher(articonZipFileName);
        if (m.find()) {
            String pn = m.group(1);
            String dpn = articonZipFileName.contains("generic") ? "generic" : pn;
            String sn = m.group(2);
            String dn = "01".equals(m.group(3)) ? "f" : "c";
            File dir = new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers" + File.separator + dpn + File.separator + sn + File.separator + dn);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    unpack = true;
                    new StringBuilder("articonZipFileName: ").append(dir).append(" already unpack");
                }
            }
        }
        return unpack;
    }

    /**
     * Renames the folder named after the package's last segment minus its first four characters to
     * the short package name. For example, package a.b.xyzwmusic gives the old folder music.
     */
    public static void renameOldStickerFolder(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.getBoolean("Pref_RenameOldDone", false)) {
            String pkg = context.getPackageName();
            int idx = pkg.lastIndexOf(".") + 5;
            // A last segment shorter than four characters ends the call here, and one of exactly
            // four gives an empty name. Both leave the flag unset, so later calls try again.
            if (idx > pkg.length()) {
                return;
            }
            String oldFolderName = pkg.substring(idx);
            if (!TextUtils.isEmpty(oldFolderName)) {
                File oldFile = new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + oldFolderName);
                if (oldFile.exists() && oldFile.isDirectory()) {
                    String newFolderName = SysApplication.shortPackageName;
                    File newFile = new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + newFolderName);
                    boolean ar = oldFile.renameTo(newFile);
                    new StringBuilder("renameOldFolderName - success: ").append(ar).append(", oldName: ").append(oldFolderName).append(", newName: ").append(newFolderName);
                }
                // The flag is set once an old name exists, whether or not the folder was found or
                // the rename worked.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("Pref_RenameOldDone", true);
                editor.apply();
            }
        }
    }

    private static boolean imageExists(String packageName, String sn, String dirName, String assetFileName) {
        String path = Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + packageName + "/" + sn + "/" + dirName + "/" + assetFileName;
        boolean isExists = new File(path).exists();
        new StringBuilder("isExistsArticonImage - isExists:").append(isExists).append(", path: ").append(path);
        return isExists;
    }

    /**
     * True for http or drawable URIs and for local sticker names such as a123_02_03_04_1_5.png.
     * Empty input gives false.
     */
    public static boolean isStickerUri(String imageUri) {
        return !TextUtils.isEmpty(imageUri) && (imageUri.startsWith("http") || imageUri.startsWith("drawable") || imageUri.matches("^[a-z]\\d{3}\\w*_\\d{2}_\\d{2}_\\d{2}_[0-2]_\\d+\\.png$"));
    }

    /**
     * Returns http and drawable URIs and empty input unchanged. Otherwise it returns the file URL
     * of a sticker image that was found, or an empty string.
     */
    public static String resolveStickerUrl(String imageUri) {
        if (TextUtils.isEmpty(imageUri) || imageUri.startsWith("http") || imageUri.startsWith("drawable")) {
            return imageUri;
        }
        if (TextUtils.isEmpty(imageUri)) {
            return "";
        }
        String result = "";
        String assetName = imageUri.trim();
        // For example, a123_02_03_04_2_7.png gives pack a123, set 02 and folder c. Types 0 and 1
        // look in f first.
        Matcher m = Pattern.compile("^([a-z]\\d{3}\\w*)_(\\d{2})_\\d{2}_\\d{2}_([0-2])_\\d+\\.png$").matcher(assetName);
        if (m.find()) {
            String pn = m.group(1);
            String sn = m.group(2);
            String dirName = "2".equals(m.group(3)) ? "c" : "f";
            String dpn = pn.contains("generic") ? "generic" : pn;
            // Pack names containing generic use the shared generic folder.
            boolean rv = new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + dpn).exists();
            new StringBuilder("isExistsArticonFolder - isExists:").append(rv).append(", albumName: ").append(dpn);
            // Fall back to the folder name without the four-character prefix.
            if (!rv && dpn.startsWith("a") && dpn.length() > 4) {
                dpn = dpn.substring(4);
            }
            // If the image isn't in the type's folder, the other of f and c is tried.
            rv = imageExists(dpn, sn, dirName, assetName);
            if (!rv) {
                if ("f".equals(dirName)) {
                    dirName = "c";
                } else {
                    dirName = "f";
                }
                rv = imageExists(dpn, sn, dirName, assetName);
            }
            if (rv) {
                result = "file://" + Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + dpn + "/" + sn + "/" + dirName + "/" + assetName;
            }
        }
        return result;
    }

    /**
     * Sorts the given array in place by path, then appends the regular files whose names match the
     * sticker pattern, keeping that order.
     */
    public static void collectStickerFiles(File[] files, List<File> list) {
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && Pattern.compile(getStickerFileRegex()).matcher(file.getName()).find()) {
                list.add(file);
            }
        }
    }

    public static String getStickerFileRegex() {
        // Types 0 to 2; type 1 (a sticker tied to its owner app) is also matched by
        // getPrimaryStickerRegex.
        return "^[a-z]\\d{3}\\w*_\\d{2}_\\d{2}_\\d{2}_[0-2]_\\d+\\.png$";
    }

    /**
     * Matches only type 1 sticker names.
     */
    public static String getPrimaryStickerRegex() {
        return "^[a-z]\\d{3}\\w*_\\d{2}_\\d{2}_\\d{2}_1_\\d+\\.png$";
    }
}
