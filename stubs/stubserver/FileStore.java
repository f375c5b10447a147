// Stub backend part: stored files (config files, playlist, songs, sticker archives, uploads by PUT to a handed-out link) and what the AWS S3 and Cognito clients send.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubserver.StubServer.obj;

/**
 * Any path that no other part answers is a file: PUT stores the body (S3's aws-chunked bodies are
 * unwrapped), GET and HEAD read it back with Last-Modified, and If-Modified-Since gives 304 when
 * it has not changed. The first path segment is an S3 bucket: PUT of the bare segment makes it,
 * HEAD tells whether it exists.
 */
final class FileStore implements StubServer.Service {

    private static final class StoredFile {
        byte[] bytes;
        String contentType;
        long modified;
    }

    private final StubServer server;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Set<String> buckets = new HashSet<>();

    FileStore(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        // Requests are never checked for an AWS signature here, unlike S3 and Cognito, which
        // reject a request whose Authorization signature does not match.
        synchronized (server.lock) {
            String target = ex.header("X-Amz-Target");
            if (target != null && target.startsWith("AWSCognitoIdentityService.")) {
                cognito(ex, target.substring(target.indexOf('.') + 1));
                return true;
            }
            if (ex.segments.length == 0) {
                return false;
            }
            String key = String.join("/", ex.segments);
            if (ex.segments.length == 1 && ("PUT".equals(ex.method) || "HEAD".equals(ex.method))) {
                if ("PUT".equals(ex.method)) {
                    buckets.add(key);
                    ex.send(200, "application/xml", new byte[0]);
                } else {
                    ex.empty(bucketExists(key) ? 200 : 404);
                }
                return true;
            }
            switch (ex.method) {
                case "PUT": {
                    StoredFile f = new StoredFile();
                    f.bytes = unchunk(ex);
                    f.contentType = ex.header("Content-Type");
                    f.modified = System.currentTimeMillis();
                    files.put(key, f);
                    // A PUT to a bucket that was never made creates that bucket here, where S3
                    // answers 404 NoSuchBucket.
                    buckets.add(ex.segments[0]);
                    ex.raw.getResponseHeaders().set("ETag", "\"" + md5(f.bytes) + "\"");
                    ex.send(200, null, new byte[0]);
                    return true;
                }
                case "GET":
                case "HEAD": {
                    StoredFile f = files.get(key);
                    if (f == null) {
                        return false;
                    }
                    String since = ex.header("If-Modified-Since");
                    ex.raw.getResponseHeaders().set("Last-Modified", httpDate(f.modified));
                    ex.raw.getResponseHeaders().set("ETag", "\"" + md5(f.bytes) + "\"");
                    if (since != null && notModifiedSince(f.modified, since)) {
                        ex.empty(304);
                    } else {
                        ex.send(200, f.contentType != null ? f.contentType : guessType(key), f.bytes);
                    }
                    return true;
                }
                case "DELETE":
                    // Deleting a key that is not stored makes handle answer false here, while S3
                    // answers 204 for a missing key just as for a present one.
                    if (files.remove(key) == null) {
                        return false;
                    }
                    ex.empty(204);
                    return true;
                default:
                    return false;
            }
        }
    }

    /** Stored file keys that start with the prefix. */
    List<String> keys(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : files.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private String keyOf(String url) {
        if (url == null) {
            return null;
        }
        String key = url.replaceFirst("\\?.*$", "");
        if (key.startsWith(server.getBaseUrl())) {
            key = key.substring(server.getBaseUrl().length());
        }
        return StubServer.urlDecode(key.replaceFirst("^/+", ""));
    }

    /** Whether a file is stored at the link (its query aside). */
    boolean has(String url) {
        return files.containsKey(keyOf(url));
    }

    /** Width and height of a stored PNG or JPEG at the link; 0, 0 when unknown. */
    int[] imageSize(String url) {
        StoredFile f = files.get(keyOf(url));
        byte[] b = f == null ? new byte[0] : f.bytes;
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{int32(b, 16), int32(b, 20)};
        }
        for (int i = 2; i + 9 < b.length; ) {
            if ((b[i] & 0xff) != 0xff) {
                break;
            }
            int marker = b[i + 1] & 0xff;
            int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
            }
            i += 2 + length;
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private boolean bucketExists(String bucket) {
        if (buckets.contains(bucket)) {
            return true;
        }
        return !keys(bucket + "/").isEmpty();
    }

    /** S3 sends PutObject as aws-chunked ("size;chunk-signature=...\r\ndata\r\n" ... "0;..."). */
    private static byte[] unchunk(StubServer.Exchange ex) throws IOException {
        byte[] body = ex.body();
        String sha = ex.header("x-amz-content-sha256");
        String encoding = ex.header("Content-Encoding");
        boolean chunked = (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
        if (!chunked) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = indexOf(body, at);
            if (lineEnd < 0) {
                break;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            // The chunk-signature after the semicolon is dropped unread, where S3 checks each
            // chunk's signature against the one before it.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            at = lineEnd + 2;
            if (size == 0) {
                break;
            }
            out.write(body, at, size);
            at += size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    /** Cognito identity: an id for the pool, and short-lived keys for the id (not checked by S3 here). */
    private void cognito(StubServer.Exchange ex, String action) throws IOException {
        JsonObject request = ex.jsonObject();
        JsonObject answer;
        if (action.equals("GetId")) {
            String pool = StubServer.str(request, "IdentityPoolId");
            String region = pool != null && pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "us-east-1";
            answer = obj("IdentityId", region + ":" + UUID.randomUUID());
        } else if (action.equals("GetCredentialsForIdentity")) {
            // Any IdentityId gets keys here, even one GetId never handed out or none at all, where
            // Cognito answers ResourceNotFoundException for an unknown id.
            answer = obj("IdentityId", StubServer.str(request, "IdentityId"),
                    "Credentials", obj("AccessKeyId", "AKID" + Long.toHexString(server.nextId()).toUpperCase(),
                            "SecretKey", UUID.randomUUID().toString(), "SessionToken", UUID.randomUUID().toString(),
                            "Expiration", System.currentTimeMillis() / 1000 + 3600));
        } else {
            ex.json(400, obj("__type", "InvalidParameterException", "message", "not served: " + action));
            return;
        }
        ex.send(200, "application/x-amz-json-1.1", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String httpDate(long millis) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    private static boolean notModifiedSince(long modified, String since) {
        try {
            long sinceMillis = ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            return modified / 1000 <= sinceMillis / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String guessType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (k.endsWith(".png")) {
            return "image/png";
        } else if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (k.endsWith(".mp4")) {
            return "video/mp4";
        } else if (k.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (k.endsWith(".zip")) {
            return "application/zip";
        } else if (k.endsWith(".lrc") || k.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** A PNG of one colour ("#rrggbb"), for seed images. */
    static byte[] png(int width, int height, String color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
