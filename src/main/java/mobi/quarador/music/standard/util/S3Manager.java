/*
 * Holds the S3 client and completion listener that S3UploadTask reads, as an eagerly built
 * singleton. getSessionId returns the server environment's env key.
 */
package mobi.quarador.music.standard.util;

import com.amazonaws.services.s3.AmazonS3;

import mobi.quarador.music.standard.server.ServerEnvironment;

public final class S3Manager {
    private static final S3Manager instance = new S3Manager();
    public UploadListener listener;
    public AmazonS3 s3Client;

    private S3Manager() {
    }

    public static S3Manager getInstance() {
        return instance;
    }

    public static String getSessionId() {
        return ServerEnvironment.getInstance().getEnvKey();
    }
}
