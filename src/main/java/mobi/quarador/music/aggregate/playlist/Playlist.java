/*
 * Builds and steers the app's single in-memory playlist by merging songs from three SQLite files
 * in a hidden folder under the app's files dir, the album provider, bundled resource arrays and
 * the device's MediaStore audio. initialize must run first, with context already set: it opens or
 * creates the databases and fills one list per source, then composePlaylist merges those lists
 * into playlistItems in a fixed order and frees them. Navigation (next, previous, startPlayItem)
 * moves currentIndex only onto items flagged inMyMusic and records the last song, which is kept in
 * SharedPreferences and used to find the position again. A Handler posts an Amplitude play event
 * five seconds after a selection, and each new selection restarts that delay.
 */
package mobi.quarador.music.aggregate.playlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.amplitude.api.Amplitude;

import quarador.android.a878.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.a.PlaylistAdapter;
import mobi.quarador.music.aggregate.provider.AlbumInfo;
import mobi.quarador.music.aggregate.provider.AlbumProvider;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.PlayerListEnum;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class Playlist {
    /**
     * Folder name with a leading dot and a trailing separator, so every name below becomes a path
     * inside this folder once initialize prefixes it with the files dir.
     */
    private static final String dataDirName = ".escapex" + File.separator;
    private static final String playlistDbName = dataDirName + "ex_playlist.db";
    private static final String userAddDbName = dataDirName + "ex_playlist_useradd.db";
    private static final String serverAddDbName = dataDirName + "ex_playlist_serveradd.db";
    private static final String dbLockName = dataDirName + "db.lock";
    /**
     * Lazily created by the first getInstance call; peekInstance returns it without creating it.
     */
    private static Playlist instance;
    public String playlistDbPath;
    private SQLiteDatabase database;
    private String dbLockPath;
    private String serverAddDbPath;
    /**
     * Index into playlistItems of the selected song. Most getters below read
     * playlistItems.get(currentIndex) directly, so the index must stay inside the list whenever
     * the list changes.
     */
    public int currentIndex;
    public SQLiteDatabase userAddDatabase;
    public SQLiteDatabase serverAddDatabase;
    /**
     * Per-source staging lists. initialize recreates them, and composePlaylist empties and nulls
     * most of them after merging, so they hold data only during initialize; readMyMusicData
     * recreates rewardSongItems and scannedMusicItems when it runs again.
     */
    private ArrayList<PlaylistItem> myMusicGroup;
    private ArrayList<PlaylistItem> scannedMusicItems;
    private ArrayList<PlaylistItem> rewardSongItems;
    private ArrayList<PlaylistItem> providerItems;
    private ArrayList<PlaylistItem> streamSongItems;
    private ArrayList<PlaylistItem> myMusicItems;
    private ArrayList<PlaylistItem> albumItems;
    private ArrayList<PlaylistItem> dbItems;
    /**
     * Merged list that the adapter shows and that currentIndex points into.
     */
    public ArrayList<PlaylistItem> playlistItems;
    /**
     * Filled outside this class; findCandidateItem searches it by sortIndex and clearQueue empties
     * it.
     */
    public ArrayList<PlaylistItem> candidateItems;
    private ArrayList<PlaylistItem> spotifyItems;
    private ArrayList<PlaylistItem> userAddItems;
    private ArrayList<PlaylistItem> serverAddItems;
    public String userAddDbPath;
    public String packageName;
    /**
     * Together with lastSongName and lastSongPackage, identifies the last played song for
     * isLastSongItem. saveLastSongToPref writes the three fields to preferences and
     * loadLastSongFromPref reads them back.
     */
    private String lastSongUri;
    private String lastSongName;
    private String lastSongPackage;
    /**
     * Must be assigned by the caller before initialize, because the resource, content resolver and
     * preference reads here all go through it.
     */
    public Context context;
    /**
     * Recomputed by calculateAlbumSongSize as the number of playlist items under this app's
     * package, wherever they sit in the list.
     */
    public int albumSongCount;
    private int albumSongSpotifyCount;
    /**
     * True after a MediaStore query returned a cursor; set false when the storage permissions were
     * missing during initialize.
     */
    public boolean musicScanned;
    /**
     * Set true by composePlaylist, loadLocalMusic and addToMyMusic; in this class only initialize
     * resets it.
     */
    public boolean changed;
    private Handler handler = null;
    public boolean hasPendingScan = false;
    /**
     * Kept as one Runnable instance because handler.removeCallbacks matches by identity; a fresh
     * lambda on each post could never be cancelled.
     */
    private Runnable updateRunnable = this::sendAmplitudePlayEvent;
    /**
     * Folder in which searchRewardLyricPath looks for the lyric text that belongs to a scanned
     * song.
     */
    private File rewardDir;

    /**
     * Private, so the only instance comes from getInstance. The package name read here is the
     * value every comparison below uses to tell this app's album songs from other sources.
     */
    private Playlist() {
        packageName = SysApplication.getInstance().getPackageName();

    }

    public static Playlist getInstance() {
        if (instance == null) {
            instance = new Playlist();
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once, and never creates the instance.
     */
    public static Playlist peekInstance() {
        return instance;
    }

    /**
     * With remove true, playlist.db rows stored under "MyMusic" go into dbItems instead of
     * myMusicItems, and the scanned My Music group is left out of the merge. Database errors are
     * logged and the build continues with whatever lists were filled. The method returns true
     * whenever it completes.
     */
    public boolean initialize(boolean remove) {
        currentIndex = 0;
        lastSongUri = null;
        lastSongName = null;
        lastSongPackage = null;
        changed = false;

        // The no-argument Handler binds to the calling thread's Looper, so initialize has to run
        // on a thread that has one; setPlayEventTimer and release rely on this handler.
        handler = new Handler();

        rewardDir =
                new File(SysApplication.getInstance().getFilesDirPath() + "/Download/" + SysApplication.shortPackageName + "/rewardsong");

        // Every list is recreated here because composePlaylist nulls most of them; without this, a
        // second initialize would hit a NullPointerException.
        playlistItems = new ArrayList<>();
        dbItems = new ArrayList<>();
        albumItems = new ArrayList<>();
        providerItems = new ArrayList<>();
        streamSongItems = new ArrayList<>();
        spotifyItems = new ArrayList<>();
        myMusicItems = new ArrayList<>();
        scannedMusicItems = new ArrayList<>();
        myMusicGroup = new ArrayList<>();
        userAddItems = new ArrayList<>();
        serverAddItems = new ArrayList<>();
        rewardSongItems = new ArrayList<>();

        String filesDir = SysApplication.getInstance().getFilesDirPath() + File.separator;

        // The folder has to exist before openDatabase with CREATE_IF_NECESSARY can create files
        // inside it.
        File fileDir = new File(filesDir + dataDirName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        playlistDbPath = filesDir + playlistDbName;
        userAddDbPath = filesDir + userAddDbName;
        serverAddDbPath = filesDir + serverAddDbName;
        dbLockPath = filesDir + dbLockName;

        // The server-add database is read first and closed straight away, so serverAddItems is
        // ready for composePlaylist. The user-add and playlist databases are left open after
        // reading.
        try {
            File serverAddDbFile = new File(serverAddDbPath);
            if (!serverAddDbFile.exists()) {
                // A new server file gets the full 18-column schema that readDBServerAddData reads
                // by position. On this branch the handle stays open, while the read branch below
                // closes it.
                serverAddDatabase = SQLiteDatabase.openDatabase(serverAddDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                String SQL_TABLE_CREATE = "create table playlist_server_add_table (album_id integer primary key autoincrement, playlist_package text not null, playlist_title text not null, playlist_song text not null, playlist_select integer, playlist_like integer, playlist_like_counter integer, playlist_song_uri text, playlist_artwork_uri text, playlist_store_uri text, playlist_song_server_index text, playlist_file_path text, playlist_song_id integer, playlist_lyric_path text, playlist_modify_version text, playlist_content_type text, playlist_song_preview text, playlist_song_photo text);";
                serverAddDatabase.execSQL(SQL_TABLE_CREATE);

            } else {
                openDBServerAdd();
                readDBServerAddData();
                closeDBServerAdd();
            }

            File userAddDbFile = new File(userAddDbPath);
            if (!userAddDbFile.exists()) {
                // A new user-add file starts empty, so userAddItems stays empty for this run.
                createDatabaseUserAdd();
            } else {
                openDBUserAdd();
                readDBUserAddData();
            }

            File playlistDbFile = new File(playlistDbPath);
            if (!playlistDbFile.exists()) {
                // Opens the new file into database before copyPlaylistDBData inserts through it;
                // on this path readDBData is skipped, so albumItems and dbItems stay empty.
                createDatabase();
                // Fill the new database with the provider's album songs.
                copyPlaylistDBData();
            } else {
                openDB();
                // Splits the stored rows into albumItems, dbItems and myMusicItems according to
                // remove.
                readDBData(remove);
            }
        } catch (Exception e) {
            Log.e("Playlist", "initData - Exception - ex: " + e);
        }

        // Strips this app's leading rows from dbItems, since the current album songs come from the
        // provider or server lists instead.
        personalizeDBList();
        readProviderSongData();
        readStreamSongData();
        readSpotifySongData();

        try {
            // First scan My Music.
            if (PermissionHelper.hasPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    && PermissionHelper.hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                // Scans MediaStore first so that both personalize steps have scanned items whose
                // inMyMusic flag they can copy from the stored rows.
                readMyMusicData();
                personalizeMyMusicGroup();
                personalizeRewardSongList();
            } else {
                // Placeholder group entry without a URI. Its "MyMusic" package and "My Music"
                // title make it the anchor that absorbUserAddItems inserts user songs in front of.
                PlaylistItem playItem = new PlaylistItem("MyMusic", "My Music", "", false, false, 0, "");
                myMusicGroup.add(playItem);
                musicScanned = false;
            }
        } catch (Exception e) {
            Log.e("Playlist", "doScanMyMusic exception - ex: " + e);
        }

        // Merges the lists; showMyMusic then makes sure one album item is playable, and
        // calculateAlbumSongSize counts the result.
        composePlaylist(remove);

        showMyMusic();

        calculateAlbumSongSize();

        return true;
    }

    /**
     * Scans MediaStore again and appends the reward and scanned songs to the existing playlist. At
     * the end the two scan lists are set to null, and the next readMyMusicData call recreates
     * them.
     */
    public void loadLocalMusic() {
        readMyMusicData();

        // Remove Tail item.
        playlistItems.remove(playlistItems.size() - 1);

        // Add rewards song list (local) to playlist.
        boolean listUpdate = false;
        if (rewardSongItems.size() > 0) {
            playlistItems.addAll(rewardSongItems);
            listUpdate = true;
        }

        // Add My Music list (local) to playlist.
        if (scannedMusicItems.size() > 0) {
            playlistItems.addAll(scannedMusicItems);
            listUpdate = true;
        }

        if (listUpdate) {
            // When no adapter exists, the list still grows but the view is not refreshed and
            // changed stays as it was.
            PlaylistAdapter adapter = AggregateManager.instance.adapter;
            if (adapter != null) {
                adapter.setData(playlistItems);
                showMyMusicIndex(false);
                changed = true;
            }
        }

        // Classifies every item again so that the newly appended songs get an itemType.
        setDirtyFlag();

        rewardSongItems.clear();
        rewardSongItems = null;

        scannedMusicItems.clear();
        scannedMusicItems = null;
    }

    /**
     * Eight columns whose order must match the indices 1 to 7 that readDBData reads; column 0 is
     * the autoincrement id.
     */
    public void createDatabase() {
        database = SQLiteDatabase.openDatabase(playlistDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String SQL_TABLE_CREATE = "create table playlist_table (album_id integer primary key autoincrement, playlist_package text not null, playlist_title text not null, playlist_song text not null, playlist_select integer, playlist_like integer, playlist_like_counter integer, playlist_song_uri text);";
        database.execSQL(SQL_TABLE_CREATE);
    }

    /**
     * Ten columns; readDBUserAddData reads positions 8 and 9, the artwork and store URI columns,
     * by index.
     */
    public void createDatabaseUserAdd() {
        userAddDatabase = SQLiteDatabase.openDatabase(userAddDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String SQL_TABLE_CREATE = "create table playlist_user_add_table (album_id integer primary key autoincrement, playlist_package text not null, playlist_title text not null, playlist_song text not null, playlist_select integer, playlist_like integer, playlist_like_counter integer, playlist_song_uri text, playlist_artwork_uri text, playlist_store_uri text);";
        userAddDatabase.execSQL(SQL_TABLE_CREATE);
    }

    /**
     * A failure is only logged, and database keeps its previous value; readDBData then runs inside
     * initialize's try block, which catches any exception it throws.
     */
    public void openDB() {
        try {
            database = SQLiteDatabase.openDatabase(playlistDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            Log.e("Playlist", "openDB - ex: " + e);
        }
    }

    public void openDBUserAdd() {
        try {
            userAddDatabase = SQLiteDatabase.openDatabase(userAddDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            Log.e("Playlist", "openDBUserAdd - ex: " + e);
        }
    }

    public void openDBServerAdd() {
        try {
            serverAddDatabase = SQLiteDatabase.openDatabase(serverAddDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            Log.e("Playlist", "openDBServerAdd - ex: " + e);
        }
    }

    /**
     * Closes the handle but keeps the reference, so a later insertEntry would need openDB first.
     */
    public void closeDB() {
        if (database != null) {
            database.close();
        }
    }

    public void closeDBUserAdd() {
        if (userAddDatabase != null) {
            userAddDatabase.close();
        }
    }

    public void closeDBServerAdd() {
        if (serverAddDatabase != null) {
            serverAddDatabase.close();
        }
    }

    /**
     * Needs the provider's albumInfo to be loaded. Each song is inserted as selected, not liked,
     * with a zero like counter and no URI.
     */
    private void copyPlaylistDBData() {
        AlbumInfo albumInfo;

        albumInfo = AlbumProvider.instance.albumInfo;

        List<String> songList = albumInfo.songs;
        final int kSongCount = songList.size();

        for (int i = 0; i < kSongCount; i++) {
            insertEntry(albumInfo.packageName, albumInfo.title, songList.get(i), 1, 0, 0, null);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. The
     * keys must match the playlist_table column names.
     */
    public long insertEntry(String packageTitle, String albumTitle, String song, int select, int like, int likeCounter, String songUri) {
        ContentValues newValues = new ContentValues();
        newValues.put("playlist_package", packageTitle);
        newValues.put("playlist_title", albumTitle);
        newValues.put("playlist_song", song);
        newValues.put("playlist_select", select);
        newValues.put("playlist_like", like);
        newValues.put("playlist_like_counter", likeCounter);
        newValues.put("playlist_song_uri", songUri);

        return database.insert("playlist_table", null, newValues);
    }

    // Read saved playlist.db
    private void readDBData(boolean remove) {
        albumItems.clear();
        dbItems.clear();
        myMusicItems.clear();

        Cursor cursor = database.query("playlist_table", null,
                null, null, null, null, null);
        if (cursor == null) {
            Log.e("Playlist", "readDBData - cursor is null");
            return;
        }

        if (cursor.moveToFirst()) {
            do {
                // Index 0 is the autoincrement id and is skipped; the remaining positions follow
                // the create statement in createDatabase.
                String packageTitle = cursor.getString(1);
                String albumTitle = cursor.getString(2);
                String song = cursor.getString(3);
                int select = cursor.getInt(4);
                int like = cursor.getInt(5);
                int likeCounter = cursor.getInt(6);
                String songUri = cursor.getString(7);

                // The package column is declared not null, so calling equals on packageTitle below
                // is safe for rows that went in through insertEntry.
                if (remove || !"MyMusic".equals(packageTitle)) {
                    if (packageTitle.equals(packageName)) {
                        albumItems.add(new PlaylistItem(packageTitle, albumTitle, song, select == 1, like == 1, likeCounter, songUri));
                    }
                    dbItems.add(new PlaylistItem(packageTitle, albumTitle, song, select == 1, like == 1, likeCounter, songUri));
                } else {
                    myMusicItems.add(new PlaylistItem(packageTitle, albumTitle, song, select == 1, like == 1, likeCounter, songUri));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Keeps only rows whose package is "MyMusic" and whose title starts with "Type_". The select
     * column is read but ignored, so every loaded item starts unselected.
     */
    private void readDBUserAddData() {
        userAddItems.clear();

        Cursor cursor = userAddDatabase.query("playlist_user_add_table", null,
                null, null, null, null, null);
        if (cursor == null) {
            Log.e("Playlist", "readDBUserAddData - cursor is null");
            return;
        }

        if (cursor.moveToFirst()) {
            do {
                String packageTitle = cursor.getString(1);
                String albumTitle = cursor.getString(2);
                String song = cursor.getString(3);
                cursor.getInt(4);
                int like = cursor.getInt(5);
                int likeCounter = cursor.getInt(6);
                String songUri = cursor.getString(7);
                String fileUri = cursor.getString(8);
                String serverId = cursor.getString(9);

                if ("MyMusic".equals(packageTitle)) {
                    if (albumTitle.startsWith("Type_")) {
                        PlaylistItem playItem = new PlaylistItem(packageTitle, albumTitle, song, false, like == 1, likeCounter, songUri);
                        // Position 8 is stored in serverId and position 9 in uid, as the code
                        // assigns them.
                        playItem.serverId = fileUri;
                        playItem.uid = serverId;
                        userAddItems.add(playItem);
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Loads only rows under this app's package. Columns 14 to 17 are read only when their names
     * exist, so files created without them still load, with the defaults "0", "0", "" and "".
     * Values are read by fixed position, so the schema order in initialize must not change.
     */
    private void readDBServerAddData() {
        serverAddItems.clear();

        Cursor cursor = serverAddDatabase.query("playlist_server_add_table", null,
                null, null, null, null, null);
        if (cursor == null) {
            Log.e("Playlist", "readDBServerAddData - cursor is null");
            return;
        }

        if (cursor.moveToFirst()) {
            do {
                String packageTitle = cursor.getString(1);
                String albumTitle = cursor.getString(2);
                String song = cursor.getString(3);
                int select = cursor.getInt(4);
                int like = cursor.getInt(5);
                int likeCounter = cursor.getInt(6);
                String songUri = cursor.getString(7);
                // Positions 10 and 11 are stored as createTime and updateTime. A non-empty
                // updateTime later makes setPlaylistItemType pick TYPE_IN_STREAM, and
                // getPlayingServerAddDesc returns it.
                String createAt = cursor.getString(10);
                String updateAt = cursor.getString(11);
                int songId = cursor.getInt(12);
                // Position 13 becomes description, which getPlayingServerAddLyric opens as a file
                // path.
                String descLocalPath = cursor.getString(13);
                String version = "0";
                if (cursor.getColumnIndex("playlist_modify_version") != -1) {
                    version = cursor.getString(14);
                }
                String contentType = "0";
                if (cursor.getColumnIndex("playlist_content_type") != -1) {
                    contentType = cursor.getString(15);
                }
                String preview = "";
                if (cursor.getColumnIndex("playlist_song_preview") != -1) {
                    preview = cursor.getString(16);
                }
                String photo = "";
                if (cursor.getColumnIndex("playlist_song_photo") != -1) {
                    photo = cursor.getString(17);
                }

                PlaylistItem playItem = new PlaylistItem(packageTitle, albumTitle, song, select == 1, like == 1, likeCounter, songUri);
                playItem.createTime = createAt;
                playItem.updateTime = updateAt;
                playItem.description = descLocalPath;
                playItem.isPrivate = true;
                playItem.modifyVersion = version;
                playItem.contentType = contentType;
                playItem.preview = preview;
                playItem.photo = photo;

                // For an http or https URI the stored id becomes sortIndex, which
                // findCandidateItem matches on. Otherwise it is treated as a resource id: it goes
                // into position, and the PlayerListEnum entry whose iconRes equals it supplies
                // count, the value getPlayingLyricId returns. When no entry matches, count stays
                // 0.
                if (songUri != null && (songUri.startsWith("http://") || songUri.startsWith("https://"))) {
                    playItem.sortIndex = songId;
                } else {
                    playItem.position = songId;
                    PlayerListEnum[] values = PlayerListEnum.values();
                    int kLyricId = 0;
                    for (PlayerListEnum playerList : values) {
                        if (playerList.iconRes == playItem.position) {
                            kLyricId = playerList.order;
                            break;
                        }
                    }
                    playItem.count = kLyricId;
                }

                if (packageTitle.equals(packageName)) {
                    serverAddItems.add(playItem);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Returns with the list empty when the provider has no albumInfo, so composePlaylist then adds
     * no provider songs.
     */
    private void readProviderSongData() {
        providerItems.clear();

        AlbumInfo albumInfo = AlbumProvider.instance.albumInfo;
        if (albumInfo == null) {
            return;
        }

        List<String> songList = albumInfo.songs;
        final int kSongCount = songList.size();

        for (int i = 0; i < kSongCount; i++) {
            PlaylistItem playItem = new PlaylistItem(albumInfo.packageName, albumInfo.title, songList.get(i), true, false, 0, null);
            providerItems.add(playItem);
        }
    }

    private void readStreamSongData() {
        streamSongItems.clear();

        // Stream Songs
        Resources resource = context.getResources();
        // The three arrays are indexed in parallel, so stream_url and stream_lyric need at least
        // as many entries as stream_songs; otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] stream_songs = resource.getStringArray(R.array.stream_songs);
        String[] stream_url = resource.getStringArray(R.array.stream_url);
        String[] stream_lyric = resource.getStringArray(R.array.stream_lyric);
        for (int i = 0; i < stream_songs.length; i++) {
            PlaylistItem playItem = new PlaylistItem(packageName, resource.getString(R.string.artistName), stream_songs[i],
                    true, false, 0, stream_url[i]);
            // localPath holds the lyric entry that getPlayingLocalLyric returns for the selected
            // item.
            playItem.localPath = stream_lyric[i];
            streamSongItems.add(playItem);
        }
    }

    private void readSpotifySongData() {

        spotifyItems.clear();

        //  Spotify Songs
        Resources resource = context.getResources();
        String[] spotify_songs = resource.getStringArray(R.array.spotify_songs);
        String[] spotify_url = resource.getStringArray(R.array.spotify_url);
        String[] spotify_lyric = resource.getStringArray(R.array.spotify_lyric);
        // The preview array may be shorter than the song array; the length check leaves preview
        // unset for the songs past its end.
        String[] spotify_preview = resource.getStringArray(R.array.spotify_preview);
        for (int i = 0; i < spotify_songs.length; i++) {
            PlaylistItem playItem = new PlaylistItem(packageName, resource.getString(R.string.artistName), spotify_songs[i],
                    true, false, 0, spotify_url[i]);
            playItem.localPath = spotify_lyric[i];
            // Content type "3" is the value getPlayingSongType checks to report the spotify
            // labels.
            playItem.contentType = "3";
            if (spotify_preview.length > i) {
                playItem.preview = spotify_preview[i];
            }
            spotifyItems.add(playItem);
        }
    }

    /**
     * Removes only the leading run of this app's rows. Example: [app, app, other, app] becomes
     * [other, app], because the loop stops at the first other package.
     */
    private void personalizeDBList() {
        if (dbItems.isEmpty()) {
            return;
        }

        while (packageName.equals(dbItems.get(0).packageName)) {
            dbItems.remove(0);

            // Stops before get(0) can run on an empty list once every row has been removed.
            if (dbItems.size() == 0) {
                break;
            }
        }
    }

    /**
     * createNewFile creates the file atomically and returns false when it already exists, so true
     * means this caller took the lock and must later call removeDbLock. dbLockPath is set only by
     * initialize.
     */
    public boolean acquireDbLock() {
        boolean success;
        File lockFile = new File(dbLockPath);

        try {
            success = lockFile.createNewFile();
        } catch (IOException e) {
            success = false;
            Log.e("Playlist", "acquireDBLock - IOException");
        }

        return success;
    }

    /**
     * The result of delete is ignored, so a lock file that cannot be deleted stays in place
     * without notice.
     */
    public void removeDbLock() {
        try {
            if (dbLockPath != null) {
                File lockFile = new File(dbLockPath);
                lockFile.delete();
            }
        } catch (NullPointerException ex) {
            Log.e("Playlist", "removeDBLock - ex: " + ex);
        }
    }

    // Read My Music data
    private void readMyMusicData() {
        // Cursor positions used below: 1 artist, 2 title, 3 file path (DATA), 5 duration in
        // milliseconds.
        final String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
        };

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, null);
        // A null cursor leaves both scan lists and musicScanned unchanged.
        if (cursor == null) {
            return;
        }

        if (rewardSongItems == null) {
            rewardSongItems = new ArrayList<>();
        } else {
            rewardSongItems.clear();
        }

        if (scannedMusicItems == null) {
            scannedMusicItems = new ArrayList<>();
        } else {
            scannedMusicItems.clear();
        }

        String artistName = context.getString(R.string.artistName);
        String artistNameLower = artistName.toLowerCase();
        if (cursor.moveToFirst()) {
            do {
                String artist = cursor.getString(1);
                String title = cursor.getString(2);
                String path = cursor.getString(3);

                // Duration
                String timeString = cursor.getString(5);
                // A non-numeric duration makes Integer.valueOf throw NumberFormatException out of
                // this method; inside initialize the surrounding try block catches it.
                int milliTime = timeString != null ? Integer.valueOf(timeString) : 0;
                // Example: a 45000 ms clip is skipped, and a 180000 ms track goes on to the artist
                // check.
                if (milliTime > 50000) {    //  Play Time > 50 Seconds
                    // Tracks whose artist contains the app's artist name, ignoring case, become
                    // reward songs under this app's package, titled with the artist name and
                    // marked dirty.
                    if (!TextUtils.isEmpty(artist) && artist.toLowerCase().contains(artistNameLower)) {
                        PlaylistItem item = new PlaylistItem(packageName, artistName, title, true, false, 0, path);
                        item.isDirty = true;
                        searchRewardLyricPath(path, item);

                        String description = item.description;
                        if (description == null) {
                            description = "";
                        }
                        // searchRewardLyricPath sets description only to a file under rewardDir,
                        // which ends in "rewardsong", with a name ending "_android.txt". So any
                        // reward song whose lyric file was found is marked isDeleted, which
                        // setPlaylistItemType turns into TYPE_FROM_REWARD.
                        if (description.contains("rewardsong") && description.contains("_android.")) {
                            item.isDeleted = true;
                        }

                        rewardSongItems.add(item);

                    } else if (!"Samsung".equalsIgnoreCase(artist)) {
                        PlaylistItem item = new PlaylistItem("MyMusic", "My Music", title, true, false, 0, path);
                        searchRewardLyricPath(path, item);
                        scannedMusicItems.add(item);
                    }
                 }

            } while (cursor.moveToNext());
        }

        cursor.close();

        musicScanned = true;

        new StringBuilder().append("MyMusic count: ").append(scannedMusicItems.size());
    }

    /**
     * Example: "/sdcard/Music/Song.mp3" looks for "Song_android.txt" in rewardDir. Because the
     * check is pos > 0, a name like ".mp3" keeps its dot and looks for ".mp3_android.txt". When no
     * file exists, description is left as it was.
     */
    private void searchRewardLyricPath(String mp3Path, PlaylistItem item) {
        File mp3File = new File(mp3Path);
        String lyricName = mp3File.getName();
        int pos = lyricName.lastIndexOf(".");
        if (pos > 0) {
            lyricName = lyricName.substring(0, pos);
        }
        lyricName = lyricName + "_android.txt";

        // Search lyric text.
        File lyricFile = new File(rewardDir, lyricName);
        if (lyricFile.exists()) {
            String lyricPath = lyricFile.getPath();
            item.description = lyricPath;
        }
    }

    /**
     * Copies inMyMusic from the first stored item with an equal songUri, searching myMusicItems,
     * then albumItems, then dbItems; the earliest list with a match wins. item.songUri must be
     * non-null, because equals is called on it.
     */
    private void combineSongToken(PlaylistItem item) {
        PlaylistItem same = null;

        int size = myMusicItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem temp = myMusicItems.get(i);
            if (item.songUri.equals(temp.songUri)) {
                same = temp;
                break;
            }
        }

        if (same != null) {
            item.inMyMusic = same.inMyMusic;
            return;
        }

        size = albumItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem temp = albumItems.get(i);
            if (item.songUri.equals(temp.songUri)) {
                same = temp;
                break;
            }
        }

        if (same != null) {
            item.inMyMusic = same.inMyMusic;
            return;
        }

        size = dbItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem temp = dbItems.get(i);
            if (item.songUri.equals(temp.songUri)) {
                same = temp;
                break;
            }
        }

        if (same != null) {
            item.inMyMusic = same.inMyMusic;
        }
    }

    /**
     * Copies the stored inMyMusic flag onto each scanned song, then makes the scanned songs the
     * whole My Music group, replacing any placeholder.
     */
    private void personalizeMyMusicGroup() {
        myMusicGroup.clear();

        int size = scannedMusicItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem temp = scannedMusicItems.get(i);
            combineSongToken(temp);
        }

        myMusicGroup.addAll(scannedMusicItems);
    }

    private void personalizeRewardSongList() {
        int size = rewardSongItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem item = rewardSongItems.get(i);
            combineSongToken(item);
        }
    }

    /**
     * Merge order: provider songs only when no server songs count, then server songs or (at
     * content version 0) stream and spotify songs, then reward songs, then the My Music group
     * unless remove, then playlist.db rows, and user-add songs last. Example: three server songs,
     * two scanned songs and one db row give [s1, s2, s3, m1, m2, d1]; the user-add songs are then
     * inserted before m1, because scanned items carry the anchor package and title.
     */
    private void composePlaylist(boolean remove) {
        playlistItems.clear();

        int serverSize = serverAddItems.size();

        // Server Content Version is missing then read packaged App songs.
        if (ServerContentManager.peekInstance().isContentVersionMissing()) {
            serverSize = 0;
        }

        // No Server song: use the packaged App songs.
        boolean userAddAbsorbed = false;
        if (serverSize == 0) {
            playlistItems.addAll(providerItems);
            // Runs while playlistItems holds only the provider songs, so the list index used there
            // lines up with the server_app_song_id array.
            setAppSongLyricInfo();
        }

        // Add Server song to playlist.
        if (serverSize > 0) {
            playlistItems.addAll(serverAddItems);
        } else {
            // Stream and spotify songs are added only when no server songs count and
            // parseContentVersion returns 0.
            if (ServerContentManager.peekInstance().parseContentVersion() == 0) {
                if (streamSongItems.size() > 0) {
                    playlistItems.addAll(streamSongItems);
                }

                if (spotifyItems.size() > 0) {
                    playlistItems.addAll(spotifyItems);
                }
            }
        }

        // Add Reward song list (local) to playlist.
        if (rewardSongItems.size() > 0) {
            playlistItems.addAll(rewardSongItems);
        }

        if (!remove) {
            // Add My Music list (local) to playlist.
            if (myMusicGroup.size() > 0) {
                playlistItems.addAll(myMusicGroup);
            } else {
                // Add User Custom songs to playlist.
                absorbUserAddItems();
                userAddAbsorbed = true;
            }
        }

        // Add reserved song list of playlist.db to playlist.
        dbItems.size();
        playlistItems.addAll(dbItems);

        // Runs after the db rows were added, so absorbUserAddItems can find an anchor anywhere in
        // the merged list, or else appends at the very end.
        if (!userAddAbsorbed) {
            // Add User Custom songs to playlist.
            absorbUserAddItems();
        }

        // Release buffers.
        providerItems.clear();
        // After these lines the staging lists are null, so composePlaylist can run only once per
        // initialize, which recreates them.
        providerItems = null;

        streamSongItems.clear();
        streamSongItems = null;

        spotifyItems.clear();
        spotifyItems = null;

        myMusicGroup.clear();
        myMusicGroup = null;

        dbItems.clear();
        dbItems = null;

        rewardSongItems.clear();
        rewardSongItems = null;

        myMusicItems.clear();
        myMusicItems = null;

        albumItems.clear();
        albumItems = null;

        changed = true;

        setDirtyFlag();

        new StringBuilder().append("composePlayList - size: ").append(playlistItems.size());
    }

    /**
     * Sets an itemType on every playlist item; composePlaylist, loadLocalMusic and the
     * type-dependent getters rely on it having run after the list changed.
     */
    public void setDirtyFlag() {
        int size = playlistItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem item = playlistItems.get(i);
            setPlaylistItemType(item);
        }
    }

    /**
     * Checks run in priority order, so an isDeleted item is TYPE_FROM_REWARD even under this app's
     * package. An "quarador.android…" item with an empty URI is TYPE_ID. Otherwise a non-empty
     * updateTime makes it TYPE_IN_STREAM. packageName must not be null.
     */
    private static void setPlaylistItemType(PlaylistItem item) {
        String packageTemp = item.packageName;
        String uriTemp = item.songUri;
        String updateTimeTemp = item.updateTime;

        if (item.isDeleted) {
            item.itemType = PlaylistItem.ItemType.TYPE_FROM_REWARD;
        } else if ("MyMusic".equals(packageTemp)) {
            item.itemType = PlaylistItem.ItemType.TYPE_MY_MUSIC;
        } else if (packageTemp.startsWith("quarador.android") && TextUtils.isEmpty(uriTemp)) {
            item.itemType = PlaylistItem.ItemType.TYPE_ID;
        } else if (!TextUtils.isEmpty(updateTimeTemp)) {
            item.itemType = PlaylistItem.ItemType.TYPE_IN_STREAM;
        } else if (packageTemp.startsWith("quarador.android") && (!TextUtils.isEmpty(uriTemp)) && TextUtils.isEmpty(updateTimeTemp)) {
            item.itemType = PlaylistItem.ItemType.TYPE_MYMUSIC_TO_ALBUM;
        } else {
            item.itemType = PlaylistItem.ItemType.TYPE_NO_DEFINE;
            Log.e("Playlist", "setPlaylistItemType - NO_DEFINE - " + item.title + ", " + item.song);
        }
    }

    // Insert User Add items before the My Music cell, or append them.
    private void absorbUserAddItems() {
        PlaylistItem playItem;

        if (userAddItems.size() == 0) {
            return;
        }

        final int playlistCount = playlistItems.size();

        boolean findMyMusicItem = false;
        int userAddIndex = 0;
        for (int i = 0; i < playlistCount; i++) {
            playItem = playlistItems.get(i);
            if ("MyMusic".equals(playItem.packageName) && "My Music".equals(playItem.title)) {
                userAddIndex = i;
                findMyMusicItem = true;
                break;
            }
        }

        if (findMyMusicItem) {
            playlistItems.addAll(userAddIndex, userAddItems);
        } else {
            playlistItems.addAll(userAddItems);
        }
    }

    // Set playing indicator when selected is changed.
    private void updatePlayIndicator(int newIndex, boolean scroll) {
        // Reset play indicator.
        if (playlistItems == null || playlistItems.isEmpty()) {
            return;
        }

        try {
            Iterator iter = playlistItems.iterator();
            while (iter.hasNext()) {
                PlaylistItem playItem = (PlaylistItem) iter.next();
                playItem.selected = false;
            }
            playlistItems.get(newIndex).selected = true;

            // Notify data set changed.
            AggregateManager.instance.adapter.notifyDataSetChanged();

            // Scroll to the selected child.
            if (scroll) {
                PlaylistAdapter adapter = AggregateManager.instance.adapter;
                final int gCount = adapter.getGroupCount();

                for (int i = 0; i < gCount; i++) {
                    final int cCount = adapter.getChildrenCount(i);
                    for (int k = 0; k < cCount; k++) {
                        PlaylistItem playItem = (PlaylistItem) adapter.getChild(i, k);
                        if (playItem.selected) {
                            // Asks the list view to select the child one row above the playing one
                            // in its group, k - 1.
                            AggregateManager.instance.listView.setSelectedChild(i, k - 1, true);
                            return;
                        }
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e("Playlist", "updatePlayIndicator - ArrayIndexOutOfBoundsException - newIndex: " + newIndex);
        }
    }

    /**
     * Uses reflection on a raw resource class of another package. For each field whose name equals
     * a PlayerListEnum title, the first playlist song equal to that entry's description gets its
     * iconRes as position and its order as count. When the index is inside server_app_song_id, it
     * also gets that id as sortIndex and createTime. A nonzero position later makes getSongType
     * report SONG_TYPE_ID.
     */
    public void setAppSongLyricInfo() {
        // The bundled playlist may be read before initialize has built the list.
        if (playlistItems == null || playlistItems.isEmpty()) {
            return;
        }

        int sizePlaylist = playlistItems.size();
        Resources resource = context.getResources();
        int[] appSongsId = resource.getIntArray(R.array.server_app_song_id);

        try {
            Field[] songs = Class.forName(
                    "mobi.quarador.music.sampleartist.R$raw").getFields();
            for (Field field : songs) {
                PlayerListEnum[] playerLists = PlayerListEnum.values();
                for (PlayerListEnum playerList : playerLists) {
                    if (playerList.title.equals(field.getName())) {
                        for (int i = 0; i < sizePlaylist; i++) {
                            PlaylistItem playItem = playlistItems.get(i);
                            if (playItem.song.equals(playerList.description)) {
                                playItem.position = playerList.iconRes;
                                playItem.count = playerList.order;
                                if (i < appSongsId.length) {
                                    playItem.sortIndex = appSongsId[i];
                                    playItem.createTime = String.valueOf(appSongsId[i]);
                                    playItem.modifyVersion = "0";
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    // Make sure at least one leading album song is selected.
    private void showMyMusic() {
        // Counts inMyMusic items only within the leading run of this app's songs; the loop stops
        // at the first item from another package.
        int myMusicNumber = 0;

        int sizePlaylist = playlistItems.size();
        for (int i = 0; i < sizePlaylist; i++) {
            PlaylistItem playItem = playlistItems.get(i);
            String packageName = playItem.packageName;

            if (this.packageName.equals(packageName)) {
                if (playItem.inMyMusic) {
                    myMusicNumber++;
                }
            } else {
                break;
            }
        }

        // Marking the first item gives next and previous, which stop only on inMyMusic items, at
        // least one target, as long as the list starts with an album song.
        if (!playlistItems.isEmpty() && myMusicNumber == 0) {
            PlaylistItem playItem = playlistItems.get(0);
            String packageName = playItem.packageName;
            if (this.packageName.equals(packageName)) {
                playItem.inMyMusic = true;
            }
        }
    }

    // Calculate album (in provider scope) song size.
    private void calculateAlbumSongSize() {
        if (playlistItems == null) {
            return;
        }

        albumSongCount = 0;
        albumSongSpotifyCount = 0;
        int sizePlaylist = playlistItems.size();
        for (int i = 0; i < sizePlaylist; i++) {
            PlaylistItem playItem = playlistItems.get(i);
            if (packageName.equals(playItem.packageName)) {
                albumSongCount++;
                if (Constants.isSpotifyTrack(playItem.songUri)) {
                    albumSongSpotifyCount++;
                }
            }
        }

        new StringBuilder().append("albumSongCount: ").append(albumSongCount).append(", spotifySongCount: ").append(albumSongSpotifyCount);
    }

    // Return playing song type (SONG_TYPE_ID, SONG_TYPE_URI).
    public SONG_TYPE getSongType() {
        // Resyncs currentIndex to the last played song and refreshes the view with scrolling
        // before it reads the position.
        showMyMusicIndex(true);
        // A zero position means the item has no resource id and plays from its URI. Example: a
        // provider song matched in setAppSongLyricInfo gives SONG_TYPE_ID, and a server song with
        // an http URI gives SONG_TYPE_URI.
        if (getPlayingSongId() == 0) {
            return SONG_TYPE.SONG_TYPE_URI;
        } else {
            return SONG_TYPE.SONG_TYPE_ID;
        }
    }

    // Return playing song ID.
    public int getPlayingSongId() {
        // position holds the resource id set by readDBServerAddData or setAppSongLyricInfo, and is
        // 0 for other items.
        int songId = 0;
        if (!playlistItems.isEmpty()) {
            songId = playlistItems.get(currentIndex).position;
        }
        return songId;
    }

    public String getPlayingContentType() {
       if (!playlistItems.isEmpty()) {
           return playlistItems.get(currentIndex).contentType;
       }
       return "";
    }

    // Return playing song URI.
    public String getPlayingSongUri() {
        String songUri = "";

        if (!playlistItems.isEmpty()) {
            String uri = playlistItems.get(currentIndex).songUri;
            if (uri != null) {
                songUri = uri;
            }
        }

        return songUri;
    }

    public String getPlayingServerAddDesc() {
        String desc = "";

        if (!playlistItems.isEmpty()) {
            // For server rows, updateTime holds position 11 of the server table.
            String descTemp = playlistItems.get(currentIndex).updateTime;
            if (descTemp != null) {
                desc = descTemp;
            }
        }

        return desc;
    }

    public String getPlayingPreview() {
        String preview = "";

        if (!playlistItems.isEmpty()) {
            String previewTemp = playlistItems.get(currentIndex).preview;
            if (previewTemp != null) {
                preview = previewTemp;
            }
        }

        return preview;
    }

    // Shuffle to previous song.
    public void previous() {
        int backStopCheck = currentIndex;

        do {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = backStopCheck;
                break;
            }
        } while (!playlistItems.get(currentIndex).inMyMusic);

        PlaylistItem currentItem = playlistItems.get(currentIndex);
        setLastSong(currentItem);
        // Restarts the five-second delay, so only a song that stays selected produces a play
        // event.
        setPlayEventTimer();
    }

    // Move to the last played song and save it to Shared Preference.
    public void getLastSongIndex() {
        if (playlistItems == null) {
            return;
        }

        int listSize = playlistItems.size();
        int index;
        for (index = 0; index < listSize; index++) {
            PlaylistItem item = playlistItems.get(index);
            if (item != null && isLastSongItem(item)) {
                break;
            }
        }

        currentIndex = index < listSize ? index : 0;

        saveLastSongToPref();
    }

    // Shuffle to next song of playlist.
    // Return true if the playlist is empty.
    public boolean next() {
        boolean isNewLoop = false;

        if (playlistItems.size() == 0) {
            currentIndex = 0;
            return true;
        }

        getLastSongIndex();
        int backStopCheck = currentIndex;

        // Check the track same as the latest song index.
        PlaylistItem tempItem = playlistItems.get(currentIndex);
        String newPackageName = tempItem.packageName;
        String songTitle = tempItem.song;
        String uri = tempItem.songUri;

        do {
            currentIndex++;
            if (currentIndex >= playlistItems.size()) {
                currentIndex = 0;
                isNewLoop = true;
            }

            // The stop test runs only after a wrap, so the walk covers the items after the start
            // index first and then the ones before it.
            if (isNewLoop) {
                if (currentIndex >= backStopCheck) {
                    currentIndex = backStopCheck;
                    break;
                }
            }
        } while (!playlistItems.get(currentIndex).inMyMusic);

        PlaylistItem currentItem = playlistItems.get(currentIndex);

        setLastSong(currentItem);

        String playPackage = currentItem.packageName;
        // When the chosen item belongs to another "quarador.android" package, the previous song
        // is saved as the last song and the fields are cleared. The index is reset to 0 and no
        // play event is scheduled.
        if (!playPackage.equals(packageName) && playPackage.startsWith("quarador.android")) {
            lastSongPackage = newPackageName;
            lastSongName = songTitle;
            lastSongUri = uri;

            saveLastSongToPref();
            lastSongUri = "";
            lastSongName = "";
            lastSongPackage = "";

            currentIndex = 0;

            return false;
        }

        setPlayEventTimer();
        return false;
    }

    /**
     * Fires on the handler after the delay and reads the selection at that moment, not when it was
     * scheduled. ForegroundMonitor.instance must exist, because its foreground flag picks the play
     * mode.
     */
    private void sendAmplitudePlayEvent() {
        try {
            String songName = getSelectedSongName();
            String songType = getPlayingSongType();
            String playMode = ForegroundMonitor.instance.foreground ? "foreground" : "background";
            Amplitude.getInstance().logEvent("PlayerListPlay",
                    new JSONObject().put("name", songName).put("type", songType).put("playmode", playMode), false);
            new StringBuilder().append("PlayerListPlay name = ").append(songName).append(", playingSongType = ").append(songType)
                    .append(", mode = ").append(playMode);
        } catch (JSONException ex) {
            new StringBuilder().append("PlayerListPlay e = ").append(ex);
        }
    }

    /**
     * Cancels before posting, so a run of quick skips leaves a single pending event. Needs the
     * handler that initialize creates.
     */
    private void setPlayEventTimer() {
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 5000L);
    }

    /**
     * Updates the fields in memory only; saveLastSongToPref persists them.
     */
    public void setLastSong(PlaylistItem currentItem) {
        lastSongPackage = currentItem.packageName;
        lastSongName = currentItem.song;
        lastSongUri = currentItem.songUri;
    }

    // Decide this item is the last song of listened
    private boolean isLastSongItem(PlaylistItem item) {
        boolean result = true;

        try {
            // Check packageName+song combination to avoid same song name but
            // serial version.
            if (!item.packageName.equals(lastSongPackage) || !item.song.equals(lastSongName)) {
                result = false;
            } else {
                // Check song Uri to avoid duplicate name from My Music.
                if (item.songUri != null || lastSongUri != null) {
                    if (item.songUri == null || !item.songUri.equals(lastSongUri)) {
                        result = false;
                    }
                }
            }

        } catch (Exception ex) {
            // A null package or song on the item raises the exception that lands here, which
            // counts as no match.
            Log.e("Playlist", "isLastSongItem - item: " + item);
            result = false;
        }

        return result;
    }

    // Start play playlist item.
    public void startPlayItem(PlaylistItem item) {
        int listSize = playlistItems.size();
        for (int i = 0; i < listSize; i++) {
            PlaylistItem playItem = playlistItems.get(i);
            if (playItem == item) {
                String itemPackage = playItem.packageName;
                // This app's songs and My Music songs start MusicService with the assigned-play
                // action; any other package is handed to AggregateManager to open that app, and
                // the index goes back to 0.
                if (itemPackage.equals(packageName) || itemPackage.equals("MyMusic")) {
                    currentIndex = i;
                    setLastSong(playlistItems.get(currentIndex));
                    Context context = this.context;
                    Intent intent = new Intent(context, MusicService.class);
                    intent.setAction("mobi.quarador.music.standard.ASSIGNEDPLAY");
                    context.startService(intent);
                } else {
                    currentIndex = 0;
                    AggregateManager.instance.gotoOtherMusicApp(itemPackage, playItem.song);
                }
                break;
            }
        }
    }

    /**
     * Selects the first item whose song name equals name and forces it into My Music. It starts no
     * playback and schedules no play event.
     */
    public void startPlaySong(String name) {
        int listSize = playlistItems.size();
        for (int i = 0; i < listSize; i++) {
            PlaylistItem playItem = playlistItems.get(i);
            String songName = playItem.song;
            if (songName.equals(name)) {
                currentIndex = i;
                setLastSong(playlistItems.get(currentIndex));
                PlaylistItem playlistItem = playlistItems.get(currentIndex);
                playlistItem.inMyMusic = true;
                break;
            }
        }
    }

    private String getPlayingSongType() {
        String songType = "";
        try {
            PlaylistItem selectedItem = playlistItems.get(currentIndex);

            // TYPE_FROM_REWARD, TYPE_MYMUSIC_TO_ALBUM and TYPE_NO_DEFINE fall to default and
            // report an empty type.
            switch (selectedItem.itemType) {
                case TYPE_ID:
                    songType = "mp3";
                    break;
                case TYPE_IN_STREAM:
                    songType = "url";
                    break;
                case TYPE_MY_MUSIC:
                    songType = "myMusic";
                    break;
                default:
                    break;
            }

            // Content type "3" overrides the label, which then depends on whether the spotify
            // player reports itself ready.
            if ("3".equals(selectedItem.contentType)) {
                songType = SpotifyMusic.getSharedInstance().isPlayerReady() ? "spotify-premium" : "spotify-preview";
            }

        } catch (Exception e) {
             Log.e("Playlist", "getPlayingSongType - Exception: " +  e);
        }

        return songType;
    }

    // Report the track tap instead of the pending play event.
    public void forceUpdatePlayEvent() {
        handler.removeCallbacks(updateRunnable);
        String songName = getSelectedSongName();
        String songType = getPlayingSongType();
        new StringBuilder().append("doAmplitudePlayerPlaylistTrackTap - name: ").append(songName).append(", type: ").append(songType);

        try {
            Amplitude.getInstance().logEvent("PlayerPlaylistTrackTap",
                    new JSONObject().put("name", songName).put("type", songType), false);
        } catch (JSONException ex) {
            new StringBuilder().append("PlayerPlaylistTrackTap e = ").append(ex);
        }

        setPlayFailed(false);
    }

    // Return true when the playlist holds no song of this album.
    public boolean isAlbumEmpty() {
        for (PlaylistItem item : playlistItems) {
            if (packageName.equals(item.packageName)) {
                return false;
            }
        }
        return true;
    }

    // Return true when the playlist holds no song of this album.
    public boolean preparePlaying() {
        if (isAlbumEmpty()) {
            return true;
        }
        if (!playlistItems.get(currentIndex).inMyMusic) {
            next();
        } else {
            setPlayEventTimer();
        }
        return false;
    }

    public String getSelectedSongName() {
        String songName;

        if (playlistItems.size() == 0) {
            songName = "";
            return songName;
        }

        // Falls back to the current item when no last song is known, which also fills the
        // last-song fields as a side effect.
        if (TextUtils.isEmpty(lastSongName)) {
            setLastSong(playlistItems.get(currentIndex));
        }
        songName = lastSongName;

        AmplitudeTracker.getInstance();
        // Each call also sets the "PTS_Name" user property to the returned name.
        AmplitudeTracker.setUserProperty("PTS_Name", songName);

        return songName;
    }

    // Return playing song lyric ID.
    public int getPlayingLyricId() {
        int lyricId = 0;

        try {
            lyricId = playlistItems.get(currentIndex).count;
            new StringBuilder().append("getPlayingLyricId - currentSongIndex: ").append(currentIndex).append(", lyricId: 0x").append(Integer.toHexString(lyricId));
        } catch (IndexOutOfBoundsException e) {
            Log.e("Playlist", "IndexOutOfBoundsException = " + e);
        }

        return lyricId;
    }

    // Return playing song local lyric path.
    public String getPlayingLocalLyric() {
        String localPath = null;

        try {
            localPath = playlistItems.get(currentIndex).localPath;
        } catch (IndexOutOfBoundsException e) {
            Log.e("Playlist", "IndexOutOfBoundsException = " + e);
        }

        return localPath;
    }

    // Return server add playing song lyric text.
    public String getPlayingServerAddLyric() {
        String lyric = null;

        try {
            String path = playlistItems.get(currentIndex).description;
            if (path != null) {
                File lyricPath = new File(path);
                FileInputStream is = new FileInputStream(lyricPath);
                lyric = convertStreamToString(is);
                is.close();
            }

        } catch (IndexOutOfBoundsException e) {
            Log.e("Playlist", "getPlayingServerAddLyric - IndexOutOfBoundsException: " + e);
        } catch (Exception ex) {
            Log.e("Playlist", "getPlayingServerAddLyric - Exception: " + ex);
        }

        return lyric;
    }

    /**
     * readLine drops the line terminators and a "\n" is added after each line. Example: "a\r\nb"
     * becomes "a\nb\n". InputStreamReader uses the platform default charset here.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    // Move to the last played song and update the play indicator.
    public void showMyMusicIndex(boolean scroll) {
        getLastSongIndex();
        updatePlayIndicator(currentIndex, scroll);
    }

    // Return the selected playlist item.
    // Return null if not exist.
    private PlaylistItem getSelectedItem() {
        PlaylistItem item;

        try {
            item = playlistItems.get(currentIndex);
        } catch (Exception ex) {
            Log.e("Playlist", "getCurrentSongItem - e: " + ex);
            item = null;
        }

        return item;
    }

    /**
     * Spotify tracks and a missing candidate list both give null. Otherwise the first candidate
     * with the same sortIndex wins.
     */
    public PlaylistItem findCandidateItem(PlaylistItem playItem) {
        if (Constants.isSpotifyTrack(playItem.songUri)) {
            return null;
        }

        if (candidateItems == null) {
            return null;
        }

        PlaylistItem target = null;
        for (PlaylistItem item : candidateItems) {
            if (item.sortIndex == playItem.sortIndex) {
                target = item;
                break;
            }
        }

        return target;
    }

    // Insert the item after the leading album songs.
    public void insertServerAddItem(PlaylistItem item) {
        item.isPrivate = true;
        setPlaylistItemType(item);

        if (playlistItems == null) {
            playlistItems = new ArrayList<>();
        }

        boolean inserted = false;
        int size = playlistItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem current = playlistItems.get(i);
            if (!packageName.equals(current.packageName)) {
                playlistItems.add(i, item);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            playlistItems.add(item);
        }
    }

    private void saveLastSongToPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null to putString removes the key, so a null URI is read back as the default in
        // loadLastSongFromPref. apply writes asynchronously.
        editor.putString("pref_last_song_package", lastSongPackage);
        editor.putString("pref_last_song_name", lastSongName);
        editor.putString("pref_last_song_uri", lastSongUri);

        editor.apply();

        new StringBuilder().append("saveLastSongToPref - name: ").append(lastSongName).append(", uri: ").append(lastSongUri);
    }

    // Load last playing song information from Shared Preference.
    public void loadLastSongFromPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With no saved values, the package defaults to this app, the name to "" and the URI to
        // null. isLastSongItem then matches no item whose song name is non-empty, so
        // getLastSongIndex falls back to index 0.
        lastSongPackage = prefs.getString("pref_last_song_package", packageName);
        lastSongName = prefs.getString("pref_last_song_name", "");
        lastSongUri = prefs.getString("pref_last_song_uri", null);

        new StringBuilder().append("loadLastSongFromPref - name: ").append(lastSongName).append(", uri: ").append(lastSongUri);
    }

    /**
     * Does nothing when the list is null or empty, or when currentIndex is past its end.
     */
    public void setPlayFailed(boolean failed) {
        if (playlistItems != null && playlistItems.size() != 0 && currentIndex < playlistItems.size()) {
            if (playlistItems.get(currentIndex) != null) {
                playlistItems.get(currentIndex).playFailed = failed;
            }
        }
    }

    public void clearPlayFailed() {
        if (playlistItems == null) {
            return;
        }

        int size = playlistItems.size();
        for (int i = 0; i < size; i++) {
            playlistItems.get(i).playFailed = false;
        }
    }

    // Return true when every album song failed to play.
    public boolean isAllAlbumSongsFailed() {
        int albumSongSize = 0;
        int failedCount = 0;
        int size = playlistItems.size();
        for (int i = 0; i < size; i++) {
            PlaylistItem item = playlistItems.get(i);
            if (item.packageName.equals(packageName)) {
                albumSongSize++;
                if (item.playFailed) {
                    failedCount++;
                }
            }
        }

        new StringBuilder().append("albumSongSize: ").append(albumSongSize).append(", failedCount: ").append(failedCount);

        return albumSongSize == failedCount;
    }

    /**
     * Puts item in My Music; the change is saved with the playlist.
     */
    public void addToMyMusic(PlaylistItem item) {
        item.inMyMusic = true;
        changed = true;
    }

    /**
     * Drops the pending play report.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Forgets the items waiting for a server download.
     */
    public void clearQueue() {
        if (candidateItems != null) {
            candidateItems.clear();
        }
    }

    // Return the playing image URL.
    public String getPlayImage() {
        PlaylistItem item = getSelectedItem();
        if (item == null) {
            return "";
        }

        String uri = item.photo;
        if (TextUtils.isEmpty(uri)) {
            uri = "";
        }

        return uri;
    }

    /**
     * getSongType returns SONG_TYPE_ID when the current item has a nonzero position, a resource
     * id, and SONG_TYPE_URI otherwise.
     */
    public enum SONG_TYPE {
        SONG_TYPE_ID,
        SONG_TYPE_URI
    }
}
