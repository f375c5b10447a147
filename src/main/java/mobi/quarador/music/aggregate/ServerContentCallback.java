/*
 * Receives the manual-sync JSON fetched by Netroid and stores it as the cached resource string.
 * When its content version is newer than the stored one, or manual sync is on, it parses the
 * content and starts ServerContentManager's song download loop. The same steps run in
 * MainThreadPostRunnable for the non-manual fetch.
 */
package mobi.quarador.music.aggregate;

import android.text.TextUtils;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class ServerContentCallback extends Listener<JSONObject> {
    final ServerContentManager outer;

    ServerContentCallback(ServerContentManager serverContentManager) {
        outer = serverContentManager;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // Caching happens before any version check, so even content that triggers no sync replaces
        // the stored resource string.
        outer.preferences.edit().putString("resource_string", response.toString()).commit();
        outer.serverContentJson = response.toString();

        if (!TextUtils.isEmpty(outer.serverContentJson)) {

            outer.serverContentVersionNumber = outer.parseContentVersion();
            int version = outer.preferences.getInt(ServerContentManager.contentVersionKey, 0);
            // Manual sync bypasses the version test, e.g. stored 5 and server 5 still resyncs.
            if (outer.serverContentVersionNumber > version || outer.isManualSync()) {

                outer.parseServerContent();
                // With zero parsed songs nothing starts, and the sync dot and the
                // downloadingPlaylist flag stay as they were.
                if (outer.serverSongCount > 0) {
                    outer.downloadingPlaylist = true;
                    ServerContentManager.showSyncDot();
                    Playlist playlist = Playlist.peekInstance();
                    if (playlist.playlistItems != null) {
                        // Matching-package items are moved aside into candidateItems so
                        // downloadNextSong can reuse those already at a current version.
                        playlist.candidateItems = new ArrayList<>();
                        Iterator<PlaylistItem> iter = playlist.playlistItems.iterator();
                        while (iter.hasNext()) {
                            PlaylistItem playlistItem = iter.next();
                            if (playlist.packageName.equals(playlistItem.packageName)) {
                                playlist.candidateItems.add(playlistItem);
                                iter.remove();
                            }
                        }
                    }
                    outer.songSkipped = 0;
                    outer.songDownloaded = 0;
                    outer.currentIndex = 0;
                    outer.retryCount = 0;
                    // Starts the loop at item 0; each later step is driven by a
                    // DownloadResultEvent handled in onEventServerContentCompleted.
                    outer.downloadNextSong();
                }
            }
        }

    }

    @Override
    public final void onError(NetroidError err) {
        // On error nothing else runs, so a manual sync flag stays set until a later sync finishes.
        Log.e("ServerContent", "getServerContent - NetroidError: " + err);
    }
}
