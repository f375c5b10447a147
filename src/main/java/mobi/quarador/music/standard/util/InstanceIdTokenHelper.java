package mobi.quarador.music.standard.util;

import android.content.Context;

public final class InstanceIdTokenHelper {
    /**
     * Passes the context through the iid calls and returns their string.
     */
    public static String getInstanceIdToken(Context context) {
        return com.google.android.gms.iid.a_2.a(com.google.android.gms.iid.a_2.c(context).a());
    }
}
