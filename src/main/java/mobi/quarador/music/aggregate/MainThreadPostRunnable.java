/*
 * Runs on the main thread with a body fetched in the background. It starts a playlist sync when
 * the content is newer than the stored version or a manual sync is pending. Its steps match
 * ServerContentCallback, and both feed ServerContentManager's download loop through
 * downloadNextSong.
 */
package mobi.quarador.music.aggregate;

import android.text.TextUtils;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;

import java.util.ArrayList;
import java.util.Iterator;

final class MainThreadPostRunnable implements Runnable {
    final DynamicFetchCallback outer;
    final String content;

    MainThreadPostRunnable(DynamicFetchCallback dynamicFetchCallback, String body) {
        outer = dynamicFetchCallback;
        content = body;
    }

    @Override
    public final void run() {
        outer.outer.serverContentJson = content;
        if (!TextUtils.isEmpty(outer.outer.serverContentJson)) {
            outer.outer.serverContentVersionNumber = outer.outer.parseContentVersion();
            // The stored version defaults to 0, and parseContentVersion returns 0 on bad content.
            // So stored 3 with server "4" syncs, while unparseable content syncs only on manual
            // request.
            int version = outer.outer.preferences.getInt(ServerContentManager.contentVersionKey, 0);

            if (outer.outer.serverContentVersionNumber > version || outer.outer.isManualSync()) {
                outer.outer.parseServerContent();
                if (outer.outer.serverSongCount > 0) {
                    outer.outer.downloadingPlaylist = true;
                    ServerContentManager.showSyncDot();
                    Playlist playlist = Playlist.peekInstance();
                    // Items of this app's package move from playlistItems to candidateItems, where
                    // downloadNextSong looks them up to skip songs already at a current version;
                    // other packages' items stay.
                    if (playlist.playlistItems != null) {
                        playlist.candidateItems = new ArrayList<>();
                        Iterator<PlaylistItem> iter = playlist.playlistItems.iterator();
                        while (iter.hasNext()) {
                            PlaylistItem item = iter.next();
                            if (playlist.packageName.equals(item.packageName)) {
                                playlist.candidateItems.add(item);
                                iter.remove();
                            }
                        }
                    }
                    // The counters and index restart so the loop walks items from the first entry.
                    outer.outer.songSkipped = 0;
                    outer.outer.songDownloaded = 0;
                    outer.outer.currentIndex = 0;
                    outer.outer.retryCount = 0;
                    outer.outer.downloadNextSong();
                }
            }
        }
    }
}
