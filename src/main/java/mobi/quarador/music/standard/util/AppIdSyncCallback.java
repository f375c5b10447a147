/*
 * Reports the position captured when the app id changed, once the second subscription request
 * completes. The position is kept in a field because onCallback takes no arguments.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.escapexAPI.listener.CallbackListener;

final class AppIdSyncCallback implements CallbackListener {
    final AppIdPlaybackListener listener;
    final long position;

    AppIdSyncCallback(AppIdPlaybackListener listener, long position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void onCallback() {
        if (listener.callback != null) {
            listener.callback.onSuccess(String.valueOf(position));
        }
    }
}
