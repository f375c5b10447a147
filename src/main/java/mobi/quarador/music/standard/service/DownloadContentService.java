/*
 * Downloads a song file and its lyric file into app-private storage and reports the result as a
 * DownloadResultEvent over EventBus. Each start reads the song fields from the intent and resets
 * the counters. A part counts as done when it is not needed, is already on disk or has finished
 * downloading, and checkCompletion posts success once two parts are counted. Download callbacks
 * pass through enqueueDownload, which drops results from an earlier start by comparing generation.
 * Failures post at most one failure event per start and delete that start's files.
 */
package mobi.quarador.music.standard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.DownloadResultEvent;

import org.greenrobot.eventbus.EventBus;

public class DownloadContentService extends Service {

    /**
     * A value of "2" or "3" makes the start justUrl, meaning the song itself is not downloaded and
     * only the lyric may be.
     */
    private String contentType;

    private String songAlbum;
    private String songName;
    private String songIndex;
    private String songPath;
    private String songId;
    private String lyricPath;
    private String serverModifyVersion;

    private FileDownloader request;

    // song and lyric count once each; reaching two posts the success event
    int completedCount;

    // bumped on every start so callbacks from an earlier start are ignored
    int generation;

    File songFile;
    File lyricFile;

    /**
     * Set after the first failure event of a start, so a song and a lyric that both fail still
     * produce only one event.
     */
    boolean alreadyPostFail;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent and its action must be non-null, or this line or the equals below throws.
        // Intents with any other action are ignored.
        String action = intent.getAction();

        if(action.equals("mobi.quarador.music.standard.DOWNLOAD")) {
            songAlbum = intent.getStringExtra("CONTENT_SONG_ALBUM");
            songName = intent.getStringExtra("CONTENT_SONG_NAME");
            songIndex = intent.getStringExtra("CONTENT_SONG_INDEX");
            songPath = intent.getStringExtra("CONTENT_SONG_PATH");
            songId = intent.getStringExtra("CONTENT_SONG_ID");

            lyricPath = intent.getStringExtra("CONTENT_LYRIC_PATH");

            serverModifyVersion = intent.getStringExtra("CONTENT_SERVER_MODIFY_VERSION");
            contentType = intent.getStringExtra("CONTENT_TYPE");

            // Without a name or a path, the start returns before anything is reset, so state from
            // the previous start stays as it was.
            if(TextUtils.isEmpty(songName) || TextUtils.isEmpty(songPath)) return START_NOT_STICKY;

            boolean justUrl = "2".equals(contentType) || "3".equals(contentType);
            new StringBuilder("songName: ").append(songName)
                    .append(", songDownloadPath: ").append(songPath)
                    .append(", lyricDownloadPath: ").append(lyricPath)
                    .append(", serverModifyVersion: ").append(serverModifyVersion)
                    .append(", justUrl: ").append(justUrl);

            // generation must be bumped before any download is enqueued, so that callbacks
            // captured by earlier starts no longer match it.
            generation++;
            completedCount = 0;
            alreadyPostFail = false;
            // In justUrl mode the song counts as done at once. Example: contentType "3" with an
            // empty lyricPath gives a count of 0, then 1, then 2, so success is posted and nothing
            // is downloaded.
            if(justUrl) {
                completedCount++;

                if(TextUtils.isEmpty(lyricPath)) {
                    lyricFile = null;
                    completedCount++;
                }
                if(checkCompletion()) {
                    return START_NOT_STICKY;
                }
            }

            lyricFile = null;
            songFile = null;

            RequestQueue requestQueue = SysApplication.getInstance().getRequestQueue(this);

            request = new FileDownloader(requestQueue, 1);

            try {
                if(!justUrl) {
                    if(TextUtils.isEmpty(lyricPath)) {
                        completedCount++;
                    }

                    // The local name is the last segment of the remote path plus "_" and the song
                    // id. For example, ".../a.mp3" with id "7" becomes "a.mp3_7" in getFilesDir().
                    songFile = new File(getFilesDir(), new File(songPath).getName() + "_" + songId);
                    new StringBuilder("doDownloadTask - songFile: ").append(songFile);
                    // A file already at that name counts as complete and is not downloaded again.
                    if(songFile.exists()) {
                        completedCount++;
                        new StringBuilder("doDownloadTask - songFileExist - songFile: ").append(songFile);
                    }
                    else {
                        enqueueDownload(songFile.getCanonicalPath(), songPath, new Listener<Void>() {
                            @Override
                            public void onSuccess(Void response) {
                                completedCount++;

                                checkCompletion();
                            }

                            @Override
                            public void onProgressChange(long totalSize, long totalTransferedBytes) {
                                // The percentage is only built into a log string. Example: 512
                                // bytes of 2048 gives 25.00%.
                                float percentage = (float)totalTransferedBytes * 100 / (float)totalSize;
                                new StringBuilder("downloadMusic - progress: ").append(String.format(Locale.US, "%.2f%%", percentage));
                            }

                            @Override
                            public void onError(NetroidError netroidError) {
                                postDownloadFailEvent();
                            }
                        });
                    }

                    // This check covers the case where the song file already existed and there is
                    // no lyric. Otherwise success waits for the download callbacks.
                    checkCompletion();
                }

                // The lyric is downloaded in both modes whenever a path is given, and its success
                // brings the count to two.
                if(!TextUtils.isEmpty(lyricPath)) {
                    lyricFile = new File(getFilesDir(), new File(lyricPath).getName() + "_" + songId);
                    enqueueDownload(lyricFile.getCanonicalPath(), lyricPath, new Listener<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            completedCount++;

                            checkCompletion();
                        }

                        @Override
                        public void onError(NetroidError netroidError) {
                            postDownloadFailEvent();
                        }
                    });
                }
            } catch (IOException ex) {
                Log.e("DownloadContentService", "doDownloadTask - Exception - ex: " + ex);

                DownloadResultEvent event = new DownloadResultEvent("", "", "", "", "", "", "", "");
                event.success = false;
                EventBus.getDefault().post(event);
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Wraps the caller's listener with the generation current at enqueue time. Success and error
     * reach the caller only if no newer start has happened since, while progress is always
     * forwarded.
     */
    private FileDownloader.DownloadController enqueueDownload(String canonicalPath, String downloadPath, final Listener<Void> listener) {
        final int startGeneration = generation;
        return request.add(canonicalPath, downloadPath, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                if(startGeneration == generation) listener.onSuccess(response);
            }

            @Override
            public void onProgressChange(long totalSize, long totalTransferedBytes) {
                listener.onProgressChange(totalSize, totalTransferedBytes);
            }

            @Override
            public void onError(NetroidError netroidError) {
                if(startGeneration == generation) listener.onError(netroidError);
            }
        });
    }

    /**
     * The method is called after every counted part. Two counts are needed: one for the song and
     * one for the lyric, each whether skipped, already present or downloaded.
     */
    boolean checkCompletion() {
        if(completedCount >= 2) {
            postSuccessEvent();
            return true;
        }
        return false;
    }

    private void postSuccessEvent() {
        // A part that was not downloaded in this start is reported as an empty path.
        String songFilePath = "", lyricFilePath = "";

        if(songFile != null) {
            songFilePath = songFile.getPath();
        }
        if(lyricFile != null) {
            lyricFilePath = lyricFile.getPath();
        }

        DownloadResultEvent event = new DownloadResultEvent(songAlbum, songName, songIndex, songPath, songFilePath, songId, lyricFilePath, serverModifyVersion);
        event.success = true;
        EventBus.getDefault().post(event);
    }

    private void postDownloadFailEvent() {
        new StringBuilder("postDownloadFailEvent - alreadyPostFail: ").append(alreadyPostFail);
        // After the first failure of a start, later failures are dropped. The flag is cleared
        // again at the next start.
        if(alreadyPostFail) return;

        // Partial or finished files from this start are removed so that a later start does not
        // count them as already present.
        if(this.songFile != null && this.songFile.exists()) this.songFile.delete();
        if(this.lyricFile != null && this.lyricFile.exists()) this.lyricFile.delete();

        DownloadResultEvent event = new DownloadResultEvent("", "", "", "", "", "", "", "");
        event.success = false;
        EventBus.getDefault().post(event);
        alreadyPostFail = true;
    }
}
