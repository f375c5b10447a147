/*
 * Describes one server environment through getters for its hosts, names and keys, each
 * implementation supplying its own values. The one default method derives a hash from the env key,
 * so each implementation only has to supply the key.
 */
package mobi.quarador.music.standard.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The hosts, names and keys of one server environment.
 */
public interface ServerConfig {
    /**
     * perApp picks between the app-specific and the shared config address.
     */
    String getAppConfigUrl(boolean perApp);

    String getAdConfigUrl(boolean perApp);

    String getWebUrl();

    String getApiUrl();

    String getEnvName();

    String getEnvKey();

    String getEnvCode();

    String getIdentityPoolId();

    String getChannel();

    String getRegionName();

    /**
     * Hex MD5 of the env key, handed to companion apps with the env code.
     */
    default String getSecretHash() {
        try {
            // The key is hashed as UTF-8 bytes, so the same key yields the same hash on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(getEnvKey().getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as unsigned. %032x pads with leading
            // zeros, so the result is always 32 hex digits, even when the digest begins with zero
            // bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, including a null env key, yields "" rather than an exception.
            return "";
        }
    }
}
