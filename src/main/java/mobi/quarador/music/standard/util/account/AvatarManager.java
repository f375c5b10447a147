/*
 * Keeps one shared avatar helper for the account screens and offers static helpers for avatar
 * uploads. The helper is created lazily and holds the ImageLoader, two display option sets that
 * EnterUserNameActivtiy fills in, and the last upload response code. The static helpers build the
 * authorization header value and a Base64 MD5 of a file, and both are used when requesting and
 * sending an avatar upload.
 */
package mobi.quarador.music.standard.util.account;

import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.base64.Base64;

public class AvatarManager {

    private static AvatarManager instance = null;
    /**
     * Read by the upload success callback in EnterUserNameActivtiy, which finishes saving the
     * avatar only when this equals 200.
     */
    public int responseCode;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions avatarOptions;
    DisplayImageOptions defaultAvatarOptions;

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static AvatarManager getInstance() {
        if (instance == null) {
            synchronized (AvatarManager.class) {
                if (instance == null) {
                    instance = new AvatarManager();
                }
            }
        }
        return instance;
    }

    public static String getBearerToken() {
        // Returns the literal "0" when the membership service ticket is empty or null, and
        // otherwise "Bearer " plus the ticket; for example, ticket abc gives "Bearer abc".
        return String.valueOf(TextUtils.isEmpty(ApiCenter.getInstance().getMembershipLogin().getServiceTicket())
                ? "0"
                : String.format("Bearer %s", ApiCenter.getInstance().getMembershipLogin().getServiceTicket()));
    }

    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }


    public static String computeMd5(File file) throws IOException, NoSuchAlgorithmException {
        FileInputStream fis = new FileInputStream(file);
        try {
            DigestInputStream dis = new DigestInputStream(fis, MessageDigest.getInstance("MD5"));
            // Reading through the DigestInputStream feeds every byte to the digest, and the loop
            // runs until read returns -1 at end of file.
            byte[] bytes = new byte[8192];
            while (dis.read(bytes) > 0) ;
            // The 16-byte MD5 digest becomes a 24-character Base64 string.
            String md5Base64 = Base64.encode(dis.getMessageDigest().digest());
            fis.getChannel().position(0);
            return md5Base64;
        } finally {
            fis.close();
        }
    }
}
