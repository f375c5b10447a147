/*
 * Reports the active connection as 1 for Wi-Fi, 2 for mobile data and 0 otherwise, asking
 * ConnectivityManager once per check.
 */
package mobi.quarador.music.standard.eventQueue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkType {
    public static int getNetworkType(Context context) {
        if (isWifi(context)) {
            return 1;
        }
        // No active network, or one that is not connected, gives 0.
        return isMobile(context) ? 2 : 0;
    }

    private static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 below is TYPE_MOBILE.
        return info != null && info.isConnected() && info.getType() == 1;
    }

    private static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == 0;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
