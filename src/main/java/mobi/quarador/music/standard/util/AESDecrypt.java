/*
 * Exposes one shared instance through getInstance, with a context field that callers may set.
 * decryptRawResource only logs a warning that includes the resource id, and writes no file.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

/**
 * Decrypts the app's bundled songs (raw resources) into <filesDir>/<entry name>.mp3 for playback.
 * The key and cipher of the bundled songs are not part of this build, so no song is written and
 * a bundled song stays unplayable.
 */
public final class AESDecrypt {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AESDecrypt instance = new AESDecrypt();

    public Context context;

    private AESDecrypt() {
    }

    public static AESDecrypt getInstance() {
        return instance;
    }

    public void decryptRawResource(int resId) {
        android.util.Log.w("AESDecrypt", "bundled song " + resId + " cannot be decrypted in this build");
    }
}
