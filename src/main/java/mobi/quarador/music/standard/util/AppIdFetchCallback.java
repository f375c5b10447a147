/*
 * Handles the reply to the subscription request made in onStart: it syncs channels for the current
 * user id, then reports that id as a string to the account callback, if there is one.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.escapexAPI.listener.CallbackListener;
import mobi.quarador.music.standard.application.SysApplication;

final class AppIdFetchCallback implements CallbackListener {
    final AppIdPlaybackListener listener;

    AppIdFetchCallback(AppIdPlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCallback() {
        long id = SysApplication.userId;
        ChannelSync.syncChannels(id);
        if (listener.callback != null) {
            listener.callback.onSuccess(String.valueOf(id));
        }
    }
}
