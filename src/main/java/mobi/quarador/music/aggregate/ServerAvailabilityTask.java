/*
 * Decides on a background thread whether the content URL answers. Then, on the main thread, it
 * either fetches the server content or falls back to the bundled dynamics.txt. doInBackground
 * encodes the outcome as 1 (reachable) or 2 (offline or unreachable) for onPostExecute. Each
 * branch that succeeds sets the local_dynamic_done flag, after which checkAndDownloadPlaylist
 * fetches directly and no longer runs this task.
 */
package mobi.quarador.music.aggregate;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.application.SysApplication;

final class ServerAvailabilityTask extends AsyncTask {
    final ServerContentManager outer;

    ServerAvailabilityTask(ServerContentManager serverContentManager) {
        outer = serverContentManager;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        // checkAndDownloadPlaylist calls execute with a String[] holding the URL, which is what
        // this cast relies on.
        String url = ((String[]) objs)[0];
        boolean networkConnected = SysApplication.getInstance().isNetworkConnected();
        if (networkConnected && isUrlReachable(url)) {
            return 1;
        }
        return 2;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer i = (Integer) obj;
        switch (i.intValue()) {
            case 1:
                outer.markDynamicDone();
                // For a reachable server the flag is set first, then the normal fetch runs, manual
                // or conditional according to the stored flag.
                outer.fetchServerContent(outer.isManualSync());
                break;
            case 2:
                // Loads dynamics.txt file in asset folder as a fallback
                // when the server content is not reachable.
                String content = outer.loadDynamicsFromAsset();
                if (content != null) {
                    outer.serverContentJson = content;
                    if (!TextUtils.isEmpty(outer.serverContentJson)) {
                        outer.parseServerContent();
                        // Fallback items are pushed straight into the playlist without downloading
                        // anything, and the stored content version is left untouched.
                        Iterator iter = outer.items.iterator();
                        while (iter.hasNext()) {
                            PlaylistItem item = (PlaylistItem) iter.next();
                            ServerContentManager.updatePlaylistItem(item);
                        }
                        Playlist.peekInstance().setAppSongLyricInfo();
                        // When the asset is missing or empty the flag stays unset, so a later
                        // check goes through this task again.
                        outer.markDynamicDone();
                    }
                }
                break;
        }
    }

    private static boolean isUrlReachable(String url) {
        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            httpUrlConnection.setConnectTimeout(3000);
            httpUrlConnection.setReadTimeout(3000);
            // HEAD fetches only the status line and headers, and the 3-second connect and read
            // limits keep the check short.
            httpUrlConnection.setRequestMethod("HEAD");

            int responseCode = httpUrlConnection.getResponseCode();
            httpUrlConnection.disconnect();
            // Any 2xx or 3xx counts as reachable: 304 does, while 404 or 500 does not.
            if (200 <= responseCode && responseCode <= 399) {
                return true;
            }
            return false;
        } catch (IOException ex) {
            Log.e("ServerContent", "IOException: " + ex);
        }
        return false;
    }
}
