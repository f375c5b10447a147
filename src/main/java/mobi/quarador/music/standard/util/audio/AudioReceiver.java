/*
 * Broadcast receiver whose onReceive returns at once and takes no action on any intent delivered
 * to it.
 */
package mobi.quarador.music.standard.util.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AudioReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
    }
}
