/*
 * Connects the events of the backend user-profile request to an AccountCallback. onStart requests
 * subscriptions through AppIdFetchCallback, which reports the user id. onPosition either resyncs
 * through AppIdSyncCallback or reports the position directly, and onStop reports an error. The
 * callback may be null, and then every result is dropped.
 */
package mobi.quarador.music.standard.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.listener.PlaybackListener;
import mobi.quarador.music.standard.application.SysApplication;

public final class AppIdPlaybackListener implements PlaybackListener {
    final HelperUtil helper;
    final AccountCallback callback;

    public AppIdPlaybackListener(HelperUtil helper, AccountCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        EscapexApi.requestSubs(true, new AppIdFetchCallback(this));
    }

    @Override
    public final void onPosition(long position) {
        SysApplication app = SysApplication.getInstance();
        String id = app.getAppId();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(app);
        String prefId = preference.getString("pref_app_id", "");
        new StringBuilder("updateAppIdIfChanged - id: ").append(id).append(", prefId: ").append(prefId);
        // An id that differs from the one stored under pref_app_id is saved and triggers a second
        // subscription request. An unchanged id skips the request and reports the position at
        // once.
        boolean changed = !id.equals(prefId);
        if (changed) {
            app.saveAppId(id);
        }
        if (changed) {
            EscapexApi.requestSubs(false, new AppIdSyncCallback(this, position));
        } else {
            if (callback != null) {
                callback.onSuccess(String.valueOf(position));
            }
        }
    }

    @Override
    public final void onStop() {
        if (callback != null) {
            callback.onError();
        }
    }
}
