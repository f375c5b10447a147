/*
 * Stateless string helpers shared by the SDK. Digests are hex-encoded in lower case, and random
 * ids come from one shared SecureRandom.
 */
package com.elderix.sdk;

import java.security.MessageDigest;
import java.security.SecureRandom;

/** Small string helpers: emptiness, digests, random ids and file extensions. */
public final class StringUtil {

    private static final String ALPHANUMERIC = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, a string of only whitespace, such as three spaces, counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; null for null. */
    public static String md5(String s) {
        return digest("MD5", s);
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes, used to name files after their URL. */
    public static String hash(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        if (s == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 encoding, so the same text gives the same digest whatever the
            // default charset.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logError(e);
            // On failure this returns an empty string rather than null, which callers can tell
            // apart from a null input.
            return "";
        }
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits.
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /** The extension after the last dot of the last path segment (query dropped), or "". */
    public static String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The query is cut off first, so a dot inside it is ignored.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // Comparing with the last slash keeps a dot in a directory name from counting. For
        // example, a.b/file gives an empty result, and a/file.mp4?v=2 gives mp4.
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
