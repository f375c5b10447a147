/*
 * Centralises the app's disk input and output. copyToFile is the single byte-copy path: copyFile
 * and writeText both go through it, and it creates the target's parent folders first. Text files
 * are read and written as UTF-8 through readText and writeText, which swallow errors, so callers
 * see "" for a missing or unreadable file and a failed write leaves only a log line. The shared
 * folder on external storage is rebuilt from Environment on each call rather than cached.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * File helpers: copying and unpacking, the sticker folders under /.interchan on external storage,
 * and small text files kept there or in the app's files folder.
 */
public final class FileUtils {

    private static final String INTERCHAN = "/.interchan";
    private static final String RECENT_LIST = "recent_articons.json";
    private static final String SHARE_TEXT = "ArticonShareTextFiles";

    private FileUtils() {
    }

    /**
     * The try-with-resources owns the given stream, so it is closed even if opening the target
     * fails; an existing target is truncated and overwritten.
     */
    public static void copyToFile(InputStream in, File target) throws IOException {
        prepareDirectory(target.getParentFile());
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream; an empty source yields
            // an empty target file.
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        // If the source is missing, FileInputStream throws before copyToFile runs, so no target
        // folders are created.
        copyToFile(new FileInputStream(source), target);
    }

    /**
     * Creates the whole chain of missing folders; a null dir (a path with no parent) or an
     * existing one is left alone, and a mkdirs failure is not reported.
     */
    public static void prepareDirectory(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes what the folder holds, keeping the folder.
     */
    public static void clearDirectory(File dir) {
        // A null dir, a missing folder or a plain file gives a null listing, and nothing is
        // deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // Subfolders are emptied first because File.delete removes a folder only once it is empty;
        // failed deletions are ignored.
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            file.delete();
        }
    }

    /**
     * Unpacks a zip archive into the folder; entries that would land outside it are skipped.
     */
    public static void unzipToDirectory(InputStream in, String dirPath) throws IOException {
        File dir = new File(dirPath);
        prepareDirectory(dir);
        // The trailing separator makes the prefix test exact: with root "/a/b/", an entry
        // resolving to "/a/bc/x" is rejected even though it starts with "/a/b".
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named "../x" lands
                // outside root and is skipped, not written.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    prepareDirectory(target);
                } else {
                    prepareDirectory(target.getParentFile());
                    try (OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        // zip.read returns -1 at the end of the current entry rather than of the
                        // archive, so each file gets exactly its own bytes before getNextEntry
                        // moves on.
                        while ((read = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        }
    }

    /**
     * The recently shared stickers of every app of the family, as a JSON list of file paths.
     */
    public static String readRecentList() {
        String json = readText(new File(interchanDir(), RECENT_LIST));
        // A missing, empty or unreadable file yields "[]", so callers can always parse a JSON
        // array.
        return TextUtils.isEmpty(json) ? "[]" : json;
    }

    public static void writeRecentList(String json) {
        writeText(new File(interchanDir(), RECENT_LIST), json);
    }

    /**
     * The text an app of the family shares with its stickers.
     */
    public static String readShareText(String shortPackageName) {
        return readText(shareTextFile(shortPackageName));
    }

    public static void saveShareText(String text, String shortPackageName) {
        writeText(shareTextFile(shortPackageName), text);
    }

    /**
     * A small setting kept as a file in the app's files folder; "" when not set.
     */
    public static String readString(String name) {
        // The file lives in app-private storage, so unlike the .interchan files it is not shared
        // with the rest of the family.
        return readText(new File(SysApplication.getInstance().getFilesDir(), name));
    }

    public static void writeString(String name, String value) {
        writeText(new File(SysApplication.getInstance().getFilesDir(), name), value);
    }

    /**
     * A file on external storage, its folders created.
     */
    public static File getExternalFile(Context context, String relativePath) {
        // Only the parent folders are created, so the returned file itself may not exist yet.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        prepareDirectory(file.getParentFile());
        return file;
    }

    /**
     * Paths of the photos in the gallery, newest first.
     */
    public static List<String> getGalleryPhotoPaths(Context context) {
        List<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // query may return null, in which case the list stays empty; try-with-resources skips
            // closing a null resource.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection.
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /**
     * A content URI other apps may read, served by the app's FileProvider.
     */
    public static Uri getUriForFile(File file) {
        Context context = SysApplication.getInstance();
        // The authority is the package name plus ".fileprovider" and must match the provider the
        // app declares; a file outside the folders that provider exposes makes FileProvider throw
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** "mp4" for "clip.mp4"; "" without an extension. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: "a.b/c" gives "", "/x/clip.mp4"
        // gives "mp4", and "name." gives "".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** The MIME type the file name implies, such as "video/mp4". */
    public static String getContentType(String path) {
        // Guessed from the name alone, without opening the file; null when the extension is not
        // known.
        return URLConnection.guessContentTypeFromName(path);
    }

    private static File interchanDir() {
        // Resolved against the current external storage root on every call.
        return new File(Environment.getExternalStorageDirectory() + INTERCHAN);
    }

    private static File shareTextFile(String shortPackageName) {
        // Each app of the family has its own folder, .interchan/stickers/<shortPackageName>,
        // holding its share text file.
        return new File(interchanDir() + "/stickers/" + shortPackageName, SHARE_TEXT);
    }

    private static String readText(File file) {
        // A missing file reads as "", the same as an empty file or a read error, so callers cannot
        // tell these apart.
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded as UTF-8 to match how writeText encodes.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static void writeText(File file, String text) {
        try {
            // Going through copyToFile creates the parent folders and replaces any old content.
            copyToFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), file);
        } catch (IOException e) {
            Log.e("FileUtils", "write " + file + ": " + e);
        }
    }
}
