/*
 * Keeps the app's playlist in step with content published on a server. checkAndDownloadPlaylist
 * picks between a direct fetch and a reachability check. fetchServerContent loads the JSON either
 * through Netroid (manual sync) or a conditional OkHttp GET, and the callbacks parse it into
 * items. downloadNextSong then walks items one index at a time, handing each song to
 * DownloadContentService, and onEventServerContentCompleted advances or retries when a
 * DownloadResultEvent arrives. The index, counters and JSON are shared fields updated by those
 * callbacks, and finishDownloadIfDone saves the playlist and the version once the index passes
 * serverSongCount.
 */
package mobi.quarador.music.aggregate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import quarador.android.a878.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.aggregate.a.PlaylistAdapter;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActionEvent;
import mobi.quarador.music.standard.event.DownloadResultEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.service.DownloadContentService;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerContentManager {
    /**
     * Created lazily by getInstance. Set context and call initialize before any method that reads
     * preferences or context.
     */
    private static ServerContentManager instance;

    // Shared preferences
    static String contentVersionKey = "CLIENT_CONTENT_VERSION";
    /**
     * Written true by finishDownloadIfDone after every completed sync; nothing in this class
     * clears it.
     */
    private static String newPlaylistNotificationKey = "NEW_PLAYLIST_NOTIFICATION";

    /**
     * These public keys are written by parseServerContent from social_list; despite the trailing
     * underscore, each is used whole as a preference key.
     */
    public static String TWITTER_LINK_KEY = "LOCAL_TWITTER_DATA_";
    public static String FACEBOOK_LINK_KEY = "LOCAL_FACEBOOK_DATA_";
    public static String INSTAGRAM_LINK_KEY = "LOCAL_INSTAGRAM_DATA_";
    /**
     * Prefix for the indexed web video entries, e.g. LOCAL_YOUTUBE_DATA_title0, and for
     * LOCAL_YOUTUBE_DATA_list_size.
     */
    private static String youtubeDataPrefix = "LOCAL_YOUTUBE_DATA_";
    public static String YOUTUBE_LINK_KEY = "LOCAL_YOUTUBE_SOCIAL_DATA_";
    public static String WEB_LINK_KEY = "LOCAL_WEB_LINK_DATA_";
    public static String ANALYTICS_LINK_KEY = "LOCAL_ANALYTICS_DATA_";

    // Manual check new playlist if out of sync
    private static String manualSyncKey = "PREF_MANUAL_SYNC";

    // app context
    public Context context;

    // Playlist items parsed from the server content
    List<PlaylistItem> items;

    /**
     * Raw content_version string from the last parseContentVersion. serverContentVersionNumber
     * holds its integer value, which is written to preferences only when a sync finishes.
     */
    private String serverContentVersion;
    int serverContentVersionNumber;
    /**
     * True from the start of a song sync until finishDownloadIfDone completes it.
     */
    boolean downloadingPlaylist;
    private String packageName;
    public SharedPreferences preferences;
    /*
	 * Set once the playlist check has run.
	 */
    public boolean playlistChecked;

    /**
     * onEventServerContentCompleted applies each result to the item at this index, and the next
     * download starts only after a result, so one song is in flight at a time.
     */
    int currentIndex;
    /**
     * Failed attempts on the current item; reset whenever the index moves.
     */
    int retryCount;
    /**
     * Items counted as finished, including ones that used up their retries; skipped items go to
     * songSkipped instead.
     */
    int songDownloaded;
    /**
     * Size of items after the last completed parse; the loop ends when currentIndex reaches it.
     */
    int serverSongCount;
    int songSkipped;
    /**
     * Most recently loaded content, from the server or from the asset fallback.
     */
    String serverContentJson;

    private ServerContentManager() {

    }

    /**
     * Creates the instance on the first call only; context stays null until the caller assigns it.
     */
    public static ServerContentManager getInstance() {
        if (instance == null) {
            instance = new ServerContentManager();
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static ServerContentManager peekInstance() {
        return instance;
    }

    /**
     * context must be set first, since calling getPackageName on a null context throws
     * NullPointerException.
     */
    public void initialize() {

        // cache package name
        this.packageName = context.getPackageName();

        // shared preferences
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Array for playlist consolidated items
        this.items = new ArrayList<PlaylistItem>();
        this.downloadingPlaylist = false;
        // register listener
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering stops DownloadResultEvent delivery, so a sync in progress stops at its current
     * item.
     */
    public void release() {
        // unregister listener
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // queries latest content from server
    public void fetchServerContent(boolean isManualSync) {
        // Offline, no request is made; the current playlist is just saved.
        if (!SysApplication.getInstance().isNetworkConnected()) {
            AggregateManager.instance.requestSavePlaylist();
            return;
        }

        // get server content from url
        String downloadUrl = buildDownloadUrl();

        // Manual sync skips the cache header and goes through Netroid with ServerContentCallback;
        // otherwise OkHttp sends a conditional GET.
        if (isManualSync) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    downloadUrl, null, new ServerContentCallback(this));

            RequestQueue mRequestQueue = SysApplication.getInstance().getRequestQueue(context);
            mRequestQueue.add(jsonObjectRequest);
        } else {
            // Perform http request in background and deliver the result
            // on the main thread.
            Handler handler = new Handler(this.context.getMainLooper());
            DynamicFetchCallback listener = new DynamicFetchCallback(this, downloadUrl, handler);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            // This is the Last-Modified value stored by DynamicFetchCallback for this exact URL;
            // it is empty on the first fetch.
            String lastModified = prefs.getString("http_last_modified_dynamic_" + downloadUrl, "");
            Request request = new Request.Builder()
                    .header("If-Modified-Since", lastModified)
                    .url(downloadUrl)
                    .build();

            // The reply reaches DynamicFetchCallback through HttpResponseCallback, which ignores
            // transport failures.
            SysApplication.getInstance().createHttpClient("").newCall(request)
                    .enqueue(new HttpResponseCallback(this, listener));
        }
    }

    /**
     * Used for skipped songs; it leaves songDownloaded unchanged.
     */
    private void moveToNextSong() {
        currentIndex++;
        retryCount = 0;
        downloadNextSong();
    }

    /**
     * Returns true once every item has been handled. Otherwise it may trigger a playback refresh
     * and returns false, so the caller goes on to the current item.
     */
    private boolean finishDownloadIfDone() {
        // Example with 4 songs: the call made after the index moves from 3 to 4 finishes the sync.
        if (currentIndex >= serverSongCount) {
            Playlist.peekInstance().setDirtyFlag();
            Playlist.peekInstance().changed = true;
            // Save playlist
            AggregateManager.instance.requestSavePlaylist();
            // The version is stored only here, so an interrupted sync keeps the old version and a
            // later fetch repeats the sync.
            preferences.edit().putInt(contentVersionKey, serverContentVersionNumber).apply();
            // update indicator
            preferences.edit().putBoolean(newPlaylistNotificationKey, true).apply();
            downloadingPlaylist = false;
            // Clears manual sync so the next automatic fetch again requires a newer version.
            setManualSync(false);
            PlaylistAdapter adapter = AggregateManager.instance.adapter;
            if (adapter != null) {
                adapter.syncing = false;
                adapter.notifyDataSetChanged();
            }
            markDynamicDone();
            EventBus.getDefault().post(new ActionEvent(EventType.showMusicSyncDot));
            return true;
        }
        // Runs only after at least two songs are counted, and once per pending scan, because the
        // flag is cleared before the service starts.
        if (songDownloaded > 1 && Playlist.peekInstance().hasPendingScan) {
            Playlist.peekInstance().hasPendingScan = false;
            // ask the music service to refresh playback for the new songs
            Intent batchScan = new Intent(context, MusicService.class);
            batchScan.setAction("mobi.quarador.music.standard.CHANGE_PLAY");
            context.startService(batchScan);
        }
        return false;
    }

    // download next song from list
    void downloadNextSong() {
        // Checked first so an index past the end never reaches items.get.
        if (finishDownloadIfDone()) {
            return;
        }

        final boolean connected = SysApplication.getInstance().isNetworkConnected();
        // Offline, items are skipped one by one until the index passes the end, which completes
        // the sync with those songs missing.
        if (!connected) {
            songSkipped++;
            moveToNextSong();
            return;
        }

        // currentIndex is below serverSongCount here, which equals items.size() after parsing.
        final PlaylistItem item = items.get(currentIndex);

        // Outside manual sync, skip the download when the playlist already
        // holds this song at the same or a newer version.
        if (!isManualSync()) {
            // findCandidateItem searches the candidates moved aside when the sync began.
            PlaylistItem backupSong = Playlist.peekInstance().findCandidateItem(item);
            if (backupSong != null) {
                // Both versions are parsed as decimal integers. A playlist copy at 3 with the
                // server at 2 keeps the copy; with the server at 4 the song is downloaded.
                int serverModVersion = Integer.valueOf(item.serverModifyVersion).intValue();
                int backupModVersion = Integer.valueOf(backupSong.modifyVersion).intValue();
                if (backupModVersion >= serverModVersion) {
                    updatePlaylistItem(backupSong);
                    songSkipped++;
                    moveToNextSong();
                    return;
                }
            }
        }

        // The result comes back as a DownloadResultEvent handled by onEventServerContentCompleted,
        // which continues the loop.
        Intent downloadSong = new Intent(context, DownloadContentService.class);

        downloadSong.putExtra("CONTENT_SONG_ALBUM", item.title);
        downloadSong.putExtra("CONTENT_SONG_NAME", item.song);
        // The index extra carries createTime, which is the song id string, while the id extra
        // carries sortIndex.
        downloadSong.putExtra("CONTENT_SONG_INDEX", item.createTime);
        downloadSong.putExtra("CONTENT_SONG_PATH", item.songUri);
        downloadSong.putExtra("CONTENT_SONG_ID", String.valueOf(item.sortIndex));
        // description holds the lyric path set by parseServerContent.
        downloadSong.putExtra("CONTENT_LYRIC_PATH", item.description);
        downloadSong.putExtra("CONTENT_SERVER_MODIFY_VERSION", item.serverModifyVersion);
        downloadSong.putExtra("CONTENT_TYPE", item.contentType);

        downloadSong.setAction("mobi.quarador.music.standard.DOWNLOAD");

        // start service to perform download
        context.startService(downloadSong);
    }

    // extracts content version from json file
    public int parseContentVersion() {
        // Returns 0 for empty content, a missing key or a non-integer value; e.g. "12" gives 12,
        // while "1.2" gives 0.
        if (TextUtils.isEmpty(serverContentJson))
            return 0;

        try {
            serverContentVersion = new JSONObject(serverContentJson).getString("content_version");
            // Integer.valueOf throws NumberFormatException for non-integers, which the second
            // handler catches.
            return Integer.valueOf(serverContentVersion);
        } catch (JSONException e) {
            Log.e("ServerContent", "getServerContentVersion - JSONException: " + e);
        } catch (Exception e) {
            Log.e("ServerContent", "getServerContentVersion - Exception: " + e);
        }
        return 0;
    }

    /**
     * Eventbus listener for results of download results
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventServerContentCompleted(DownloadResultEvent event) {
        // extract data
        String songId = event.songId;
        String filePath = event.filePath;
        String lyricPath = event.lyricFilePath;
        String serverModVersion = event.serverModifyVersion;
        boolean isValid = event.success;

        try {
            if (isValid) {
                int itemSize = items.size();
                /**
                 * Ignore results that arrive once the index is past the end of the list.
                 */
                if (currentIndex >= itemSize)
                    return;
                // A result whose songId differs from the current item's sortIndex is not applied,
                // but the loop still moves on.
                PlaylistItem item = items.get(currentIndex);
                if (item.sortIndex == Integer.valueOf(songId).intValue()) {
                    // updateTime stores the downloaded file path and modifyVersion the server
                    // version; findCandidateItem's match compares that version on a later
                    // non-manual sync.
                    item.updateTime = filePath;
                    item.description = lyricPath;
                    item.modifyVersion = serverModVersion;

                    updatePlaylistItem(item);
                }
                songDownloaded++;
                currentIndex++;
                retryCount = 0;
                downloadNextSong();
            } else {
                /**
                 * Only retry downloaded same song for up to max retry times.
                 * When item is invalid, index is not increased, indicating
                 * next song download attempt will start with the same item.
                 */
                retryCount++;
                // This allows up to six attempts in all: failures 1 to 5 retry the same index, and
                // the sixth moves on with a toast.
                if (retryCount <= 5) {
                    downloadNextSong();
                } else {
                    retryCount = 0;
                    // An abandoned song still counts as downloaded, so it can help reach the
                    // two-song threshold for the batch scan in finishDownloadIfDone.
                    songDownloaded++;
                    currentIndex++;
                    ToastUtil.makeToast(context, R.string.err_playlist_dynamic_download_song,
                            Toast.LENGTH_LONG).show();
                    downloadNextSong();
                }
            }
        } catch (Exception ex) {
            // Errors from parsing songId or from the next download step are only logged here.
            Log.e("ServerContent", "onEventServerContentCompleted - ex: " + ex);
        }
    }

    public boolean isContentVersionMissing() {
        // The default of -1 tells a value that was never stored apart from a stored 0.
        int contentVersion = preferences.getInt(contentVersionKey, -1);
        return (contentVersion == -1);
    }

    // add to main song list while in playlist tab
    static void updatePlaylistItem(PlaylistItem item) {
        // The item is always inserted; the adapter refresh happens only while a playlist adapter
        // exists.
        Playlist.peekInstance().insertServerAddItem(item);
        PlaylistAdapter adapter = AggregateManager.instance.adapter;
        if (adapter != null) {
            adapter.setData(Playlist.peekInstance().playlistItems);
            Playlist.peekInstance().showMyMusicIndex(false);
            Playlist.peekInstance().changed = true;
        }
    }

    private String buildDownloadUrl() {
        String envKey = ServerEnvironment.getEnvKey();
        String packageName = context.getPackageName();
        // Takes the text after the last dot, e.g. "a.b.foo" gives "foo"; a name without dots is
        // used whole.
        String appName = packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length());
        // The URL template holds %%env%% and %%appName%% placeholders, filled from the environment
        // key and the app name.
        String downloadUrl = context.getString(R.string.playlist_s3_download_url);
        String processedUrl = downloadUrl.replace("%%env%%", envKey);
        processedUrl = processedUrl.replace("%%appName%%", appName);
        return ServerEnvironment.localize(processedUrl);
    }

    /**
     * Load dynamics.txt file in asset folder as network fall back when
     * S3 is not accessible.
     */
    String loadDynamicsFromAsset() {
        try {
            // Sizes the buffer from available() and decodes the bytes as UTF-8; a null return on
            // IOException tells ServerAvailabilityTask to skip the fallback.
            InputStream is = context.getAssets().open("dynamics.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.e("ServerContent", "loadJSONFromAsset - ex: " + ex);
            return null;
        }
    }

    public boolean isManualSync() {
        // Kept in preferences, so the flag survives restarts until finishDownloadIfDone clears it.
        return preferences.getBoolean(manualSyncKey, false);
    }

    public void setManualSync(boolean manualSync) {
        preferences.edit().putBoolean(manualSyncKey, manualSync)
                .commit();
    }

    /**
     * Static so callbacks can call it without the instance; it does nothing while no playlist
     * adapter exists.
     */
    public static void showSyncDot() {
        PlaylistAdapter adapter = AggregateManager.instance.adapter;
        if (adapter != null) {
            adapter.syncing = true;
            adapter.notifyDataSetChanged();
        }
    }

    public void checkAndDownloadPlaylist() {
        // Runs at most once per manager instance.
        if (playlistChecked) {
            return;
        }
        playlistChecked = true;

        // Set by a reachable check or a used asset fallback; once it is set, later checks go
        // straight to fetchServerContent.
        boolean dynamicsDone = preferences.getBoolean("local_dynamic_done", false);
        if (dynamicsDone) {
            fetchServerContent(isManualSync());
            return;
        }

        String downloadUrl = buildDownloadUrl();
        ServerAvailabilityTask serverCheckTask = new ServerAvailabilityTask(this);
        // Passing the URL as a String[] matches the cast in ServerAvailabilityTask.doInBackground.
        serverCheckTask.execute(new String[]{downloadUrl});
    }

    public void markDynamicDone() {
        preferences.edit().putBoolean("local_dynamic_done", true).apply();
    }

    /**
     * Parse json file contents from server
     */
    void parseServerContent() {
        try {
            JSONObject root = new JSONObject(serverContentJson);
            // The result is unused, but a missing "artist" key throws and ends parsing before
            // items are cleared.
            root.getString("artist");
            // Every item gets the app's artist name resource as its album.
            String album = context.getString(R.string.artistName);

            // reset in-place content list
            items.clear();

            // process songs list
            JSONArray songList = root.getJSONArray("song_list");
            // Each of the six getString fields below is required; a missing one throws
            // JSONException and ends the whole parse.
            final int songCount = songList.length();
            for (int i = 0; i < songCount; ++i) {
                JSONObject song = songList.getJSONObject(i);

                // parse json
                String songName = song.getString("song_name");
                String songId = song.getString("app_song_id");
                String songPath = song.getString("song_path");
                String lyricPath = song.getString("android_lyric_path");
                String modifyVersion = song.getString("modify_version");
                String contentType = song.getString("content_type");

                // optString returns an empty string for absent keys, so these two fields are
                // optional.
                String songPreview = song.optString("song_preview");
                String songPhoto = song.optString("song_photo");

                JSONObject albumJson = song.optJSONObject("album");
                String albumCover = "";
                if (albumJson != null) {
                    albumCover = albumJson.optString("cover");
                }
                JSONObject metaJson = song.optJSONObject("meta");
                String meatPreview = "";
                if (metaJson != null) {
                    meatPreview = metaJson.optString("preview");
                    metaJson.optString("token");
                }

                // construct playlist item
                PlaylistItem item = new PlaylistItem(packageName, album, songName, true, false, 0, songPath);
                if (songId != null) {
                    // app_song_id must be an integer string, since sortIndex is what
                    // onEventServerContentCompleted matches results against.
                    item.sortIndex = Integer.valueOf(songId);
                    item.createTime = songId;
                }
                // description stores the lyric path
                item.description = lyricPath;
                item.serverModifyVersion = modifyVersion;
                item.contentType = contentType;
                item.preview = songPreview;

                item.photo = songPhoto;
                // The album cover and the meta preview, when given, take the place of the song's.
                if (!TextUtils.isEmpty(albumCover)) {
                    item.photo = albumCover;
                }
                if (!TextUtils.isEmpty(meatPreview)) {
                    item.preview = meatPreview;
                }
                items.add(item);
            }
            // Counted after the loop, so it equals the number of items added.
            serverSongCount = items.size();

            // clear older values
            preferences.edit().putInt(youtubeDataPrefix + "list_size", 0).apply();

            // social_list and its webvideo array are required; without them the song items already
            // parsed stay, but no links are saved.
            JSONObject socialList = root.getJSONObject("social_list");
            // Parse webvideo section of social list
            JSONArray webVideoList = socialList.getJSONArray("webvideo");
            int webvideoCount = webVideoList.length();
            java.util.List<ItemTexts> videoList = new ArrayList<ItemTexts>();
            for (int k = 0; k < webvideoCount; ++k) {
                JSONObject webvideo = webVideoList.getJSONObject(k);
                ItemTexts item = new ItemTexts();
                item.primary = webvideo.getString("webvideo_keyid");
                item.secondary = webvideo.getString("webvideo_title");
                item.tertiary = webvideo.getString("webvideo_content");
                String webVideoType = webvideo.getString("webvideo_type");
                item.quaternary = webVideoType;
                videoList.add(item);
            }
            saveWebVideos(videoList);

            if (socialList != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // Channels that are absent or null in the JSON leave their previous preference
                // values in place.
                saveSocialLink(editor, TWITTER_LINK_KEY, socialList, "twitter", "twitter_link");
                saveSocialLink(editor, FACEBOOK_LINK_KEY, socialList, "facebook", "facebook_link");
                saveSocialLink(editor, INSTAGRAM_LINK_KEY, socialList, "instagram", "instagram_link");
                saveSocialLink(editor, YOUTUBE_LINK_KEY, socialList, "youtube", "youtube_link");
                saveSocialLink(editor, WEB_LINK_KEY, socialList, "weblink", "weblink_link");
                saveSocialLink(editor, ANALYTICS_LINK_KEY, socialList, "analytics", "analytics_link");
                editor.apply();
            }

        } catch (JSONException e) {
            Log.e("ServerContent", "parseServerContent - JSONException: " + e);
        }
    }

    private void saveWebVideos(java.util.List<ItemTexts> videoList) {
        // Writes entries keyed by index, e.g. LOCAL_YOUTUBE_DATA_keyId0, then the count, all in
        // one apply.
        int listSize = videoList.size();
        if (listSize == 0)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < listSize; i++) {
            ItemTexts videoItem = videoList.get(i);
            editor.putString(youtubeDataPrefix + "keyId" + i, videoItem.primary);
            editor.putString(youtubeDataPrefix + "title" + i, videoItem.secondary);
            editor.putString(youtubeDataPrefix + "content" + i, videoItem.tertiary);
            editor.putString(youtubeDataPrefix + "type" + i, videoItem.quaternary);
        }
        editor.putInt(youtubeDataPrefix + "list_size", listSize);
        editor.apply();
    }

    private static void saveSocialLink(SharedPreferences.Editor editor, String prefKey, JSONObject jsonList,
            String channelPart, String keyPart) {
        if (jsonList == null)
            return;
        // isNull is true both for an absent key and for JSON null, so either one skips the
        // channel.
        if (jsonList.isNull(channelPart))
            return;
        try {
            JSONObject channelList = jsonList.getJSONObject(channelPart);
            if (channelList != null && !channelList.isNull(keyPart)) {
                String link = channelList.getString(keyPart);
                editor.putString(prefKey, link);
            }
        } catch (JSONException jex) {
            Log.e("ServerContent", "setPrefSocialLinkData: " + jex);
        }
    }

}
