/*
 * Static file helpers that report failure through null or false instead of exceptions. read
 * decodes a whole file, write creates parent folders and overwrites, and replace moves a file by
 * rename with a byte-exact copy as fallback.
 */
package com.elderix.sdk.util;

import com.elderix.sdk.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers for the SDK's store and scripts. */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static long lastModified(String path) {
        return path == null ? 0L : new File(path).lastModified();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * True when the folder already exists or was created; path must not be null, since new
     * File(null) throws.
     */
    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String readFile(String path) {
        return read(path, "UTF-8");
    }

    /** The whole file as text, or null when it cannot be read. */
    public static String read(String path, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // All chunks are collected before decoding, so a multi-byte character split across two
            // 8192-byte reads still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean writeFile(String path, String content) {
        return write(path, content);
    }

    /** Writes the text as UTF-8, creating the parent folders. */
    public static boolean write(String path, String content) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // The mkdirs result is ignored; if the folder is still missing, opening the stream
                // throws and the method returns false.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // FileOutputStream truncates an existing file first; null content leaves an empty
            // file.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        } finally {
            close(out);
        }
    }

    /** Moves source over target (replacing it); true when target then holds the new file. */
    public static boolean replace(String target, String source) {
        File dst = new File(target);
        File src = new File(source);
        if (!src.exists()) {
            return false;
        }
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // The old target is removed first; if that fails, both files are left as they were.
        if (dst.exists() && !dst.delete()) {
            return false;
        }
        if (src.renameTo(dst)) {
            return true;
        }
        // Rename can fail, for example across file systems. ISO-8859-1 maps each byte 0-255 to one
        // char and back, so this read-then-write copies the bytes unchanged.
        String text = read(source, "ISO-8859-1");
        // The source is deleted only after a full write; if that delete fails, the result is false
        // even though the target already holds the copy.
        return text != null && writeBytes(dst, text) && src.delete();
    }

    private static boolean writeBytes(File dst, String latin1) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            out.write(latin1.getBytes("ISO-8859-1"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
