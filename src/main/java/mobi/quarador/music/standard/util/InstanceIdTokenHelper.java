/*
 * Returns the app's Instance ID from Google Play services InstanceID.getId for the given context.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

public final class InstanceIdTokenHelper {
    public static String getInstanceIdToken(Context context) {
        return InstanceID.getInstance(context).getId();
    }
}
