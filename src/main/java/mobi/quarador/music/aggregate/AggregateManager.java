/*
 * Keeps one shared manager that loads the album and playlist data once per application process,
 * attaches that data to the expandable playlist view, writes changed playlist items back to their
 * databases, and hands off to other music apps. initData reads songs bundled as raw resources,
 * matches them against PlayerListEnum, fills the album database on first run and then initializes
 * Playlist. bindView builds the adapter over Playlist's items and installs the three listeners,
 * which reach back into this manager for the adapter, list view and context. attachContext must
 * run before initData, requestSavePlaylist or gotoOtherMusicApp, because they read context, and
 * bindView does nothing until initData has run.
 */
package mobi.quarador.music.aggregate;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.widget.ExpandableListView;

import quarador.android.a878.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.aggregate.a.PlaylistAdapter;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.aggregate.provider.AlbumDatabase;
import mobi.quarador.music.aggregate.provider.AlbumInfo;
import mobi.quarador.music.aggregate.provider.AlbumProvider;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.PlayerListEnum;

public final class AggregateManager
{
    /**
     * Created lazily by getInstance and then reused; the listeners reach adapter, listView and
     * context through this shared object.
     */
    public static AggregateManager instance;
    public PlaylistAdapter   adapter;
    public ExpandableListView listView;
    /**
     * Application context set by attachContext, so the shared manager never holds on to an
     * Activity.
     */
    Context context;
    /**
     * Mirrors SysApplication.adReady, so the loading in initData runs once per process; bindView
     * returns early while this is false.
     */
    private boolean dataLoaded     = false;
    private boolean launching      = false;
    /**
     * Blocks gotoOtherMusicApp from starting again while a call is still running.
     */
    private boolean navigating     = false;

    private AggregateManager()
    {
        super();
    }

    public static AggregateManager getInstance()
    {
        if (instance == null)
        {
            instance = new AggregateManager();
        }

        return instance;
    }

    public final void attachContext(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * Always returns true, whether the data was already loaded, loaded now, or loading failed and
     * was logged; restoreData is passed through to Playlist.initialize.
     */
    public final boolean initData(boolean restoreData)
    {
        dataLoaded = ((SysApplication) context.getApplicationContext()).adReady;
        if (dataLoaded)
        {
            return true;
        }

        try {
            AlbumProvider albumProvider = AlbumProvider.instance;
            albumProvider.albumDb = new AlbumDatabase(albumProvider.context);
            albumProvider.albumDb.open();
            // The album query only tells whether the table already has rows; the cursor is closed
            // at once and the database is reopened below for the inserts.
            Cursor cursor = albumProvider.albumDb.queryAlbums();
            boolean hasContent = cursor.moveToFirst();
            cursor.close();
            albumProvider.albumDb.db.close();
            // True only when the album table is empty, so album rows are inserted on the first run
            // alone and later runs add none.
            boolean needducrement = hasContent ? false : true;
            albumProvider.albumDb.open();
            String appPackageName = albumProvider.context.getPackageName();
            String appName = albumProvider.context.getString(R.string.artistName);
            List<String> appSongs = new ArrayList<>();
            try {
                // Only songs bundled as raw resources are registered
                Field[] fields0 = Class.forName("mobi.quarador.music.kristineelezaj.R$raw").getFields();
                // Compares each raw resource name with each PlayerListEnum title; every match adds
                // the enum's description to appSongs, and on the first run also inserts an album
                // row, so a resource whose name matches one title yields one song.
                int i = 0;
                int max0 = fields0.length;
                while (i < max0) {
                    Field fieldEnum = fields0[i];
                    PlayerListEnum[] values0 = PlayerListEnum.values();
                    int i2 = 0;
                    int max1 = values0.length;
                    while (i2 < max1) {
                        PlayerListEnum enumItem = values0[i2];
                        if (enumItem.title.equals(fieldEnum.getName())) {
                            if (needducrement) {
                                albumProvider.albumDb.insertAlbum(appName, enumItem.description, "", enumItem.iconRes, enumItem.order);
                            }
                            appSongs.add(enumItem.description);
                        }
                        i2++;
                    }
                    i++;
                }
                // Any failure in the reflection loop skips building AlbumInfo, but the database is
                // still closed and the playlist is still initialized.
                albumProvider.albumInfo = new AlbumInfo(appPackageName, appName, appSongs);
            } catch (Exception e) {
            }
            albumProvider.albumDb.db.close();


            // Playlist initialization runs after the album database is closed, inside the outer
            // try, so a failure here is logged and not thrown.
            Playlist.peekInstance().initialize(restoreData);

        } catch (Exception e) {
            Log.e("Aggregate", "initData - Exception - ex: " + e);
        }
        // Both flags are set even after a logged exception, so later calls return early and never
        // retry the load.
        navigating = false;
        dataLoaded = true;
        ((mobi.quarador.music.standard.application.SysApplication) context.getApplicationContext()).adReady = true;
        return true;
    }


    /**
     * Only works after initData has set dataLoaded; the activity layout must contain an
     * ExpandableListView with id content.
     */
    public final void bindView(Activity activity)
    {
        if (!dataLoaded)
        {
            return;
        }

        listView = (ExpandableListView) activity.findViewById(R.id.content);

        // The adapter is given Playlist's own playlistItems list, so changes to that list show
        // after notifyDataSetChanged.
        adapter = new PlaylistAdapter(activity, Playlist.peekInstance().playlistItems);

        listView.setAdapter(adapter);

        // The first group is opened only when it exists and has at least one child.
        if ((adapter.getGroupCount() > 0) && (adapter.getChildrenCount(0) > 0))
        {
            listView.expandGroup(0);
        }

        listView.setOnGroupExpandListener(new GroupExpandListener(this));
        listView.setOnChildClickListener(new ChildClickListener(this));
        listView.setOnItemLongClickListener(new ChildLongClickListener(this));

        Playlist playlist = Playlist.peekInstance();
        playlist.showMyMusicIndex(true);
    }

    /**
     * Saving is done by MusicService once it handles the SAVEPLAYLIST action.
     */
    public final void requestSavePlaylist()
    {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("mobi.quarador.music.standard.SAVEPLAYLIST");
        context.startService(intent);
    }

    /**
     * Runs only when the playlist is marked changed and its database lock is acquired. It deletes
     * and recreates the main and user-add databases, clears this package's server-add rows, then
     * writes every item again: MyMusic items whose title starts with Type_ go to the user-add
     * table only, private items go to the server-add table and the main table, and all others go
     * to the main table only.
     */
    public static void saveNewDbData() {
        Playlist playlist = Playlist.peekInstance();
        if (playlist.changed && playlist.acquireDbLock()) {
            new StringBuilder("saveNewDBData - packageName: ").append(playlist.packageName);
            boolean saved = false;
            try {
                playlist.closeDB();
                playlist.closeDBUserAdd();
                playlist.context.deleteDatabase(playlist.playlistDbPath);
                playlist.context.deleteDatabase(playlist.userAddDbPath);
                playlist.createDatabase();
                playlist.createDatabaseUserAdd();
                playlist.openDBServerAdd();
                playlist.serverAddDatabase.delete("playlist_server_add_table", "playlist_package=?", new String[]{playlist.packageName});
                int itemCount = playlist.playlistItems.size();
                for (int i = 0; i < itemCount; i++) {
                    String lower;
                    boolean insertPlaylist = true;
                    PlaylistItem item = playlist.playlistItems.get(i);

                    // A null song URI becomes an empty string, so the http checks below fail and a
                    // private item stores its position.
                    if (item.songUri != null) {
                        lower = item.songUri.toLowerCase();
                    } else {
                        lower = "";
                    }
                    // These items are written to the user-add table only and are kept out of the
                    // main table through insertPlaylist.
                    if ("MyMusic".equals(item.packageName) && item.title.startsWith("Type_")) {
                        ContentValues values = new ContentValues();
                        values.put("playlist_package", item.packageName);
                        values.put("playlist_title", item.title);
                        values.put("playlist_song", item.song);
                        values.put("playlist_select", item.inMyMusic ? 1 : 0);
                        values.put("playlist_like", item.fromAlbum ? 1 : 0);
                        values.put("playlist_like_counter", item.songId);
                        values.put("playlist_song_uri", item.songUri);
                        values.put("playlist_artwork_uri", item.serverId);
                        values.put("playlist_store_uri", item.uid);
                        playlist.userAddDatabase.insert("playlist_user_add_table", null, values);
                        insertPlaylist = false;
                    } else if (item.isPrivate) {
                        int songIdField;
                        if (lower.startsWith("http://") || lower.startsWith("https://")) {
                            songIdField = item.sortIndex;
                        } else {
                            songIdField = item.position;
                        }
                        ContentValues values = new ContentValues();
                        values.put("playlist_package", item.packageName);
                        values.put("playlist_title", item.title);
                        values.put("playlist_song", item.song);
                        values.put("playlist_select", item.inMyMusic ? 1 : 0);
                        values.put("playlist_like", item.fromAlbum ? 1 : 0);
                        values.put("playlist_like_counter", item.songId);
                        values.put("playlist_song_uri", item.songUri);
                        values.put("playlist_artwork_uri", item.serverId);
                        values.put("playlist_store_uri", item.uid);
                        values.put("playlist_song_server_index", item.createTime);
                        values.put("playlist_file_path", item.updateTime);
                        values.put("playlist_song_id", songIdField);
                        values.put("playlist_lyric_path", item.description);
                        values.put("playlist_modify_version", item.serverModifyVersion);
                        values.put("playlist_content_type", item.contentType);
                        values.put("playlist_song_preview", item.preview);
                        values.put("playlist_song_photo", item.photo);
                        if (playlist.serverAddDatabase.insert("playlist_server_add_table", null, values) == -1L) {
                            // An older table may lack the newer columns: add them and insert again
                            try {
                                // Each ALTER has its own try, so a column that already exists only
                                // logs an error and the other columns are still added before the
                                // retry.
                                playlist.serverAddDatabase.execSQL("ALTER TABLE playlist_server_add_table ADD COLUMN playlist_content_type text DEFAULT \"0\"");
                            } catch (SQLException e) {
                                Log.e("Playlist", "upgradeSongServerAdd exception1: " + e);
                            }
                            try {
                                playlist.serverAddDatabase.execSQL("ALTER TABLE playlist_server_add_table ADD COLUMN playlist_song_preview text DEFAULT \"\"");
                            } catch (SQLException e) {
                                Log.e("Playlist", "upgradeSongServerAdd exception2: " + e);
                            }
                            try {
                                playlist.serverAddDatabase.execSQL("ALTER TABLE playlist_server_add_table ADD COLUMN playlist_song_photo text DEFAULT \"\"");
                            } catch (SQLException e) {
                                Log.e("Playlist", "upgradeSongServerAdd exception3: " + e);
                            }
                            playlist.serverAddDatabase.insert("playlist_server_add_table", null, values);
                        }
                    }
                    if (insertPlaylist) {
                        playlist.insertEntry(item.packageName, item.title, item.song, item.inMyMusic ? 1 : 0, item.fromAlbum ? 1 : 0, item.songId, item.songUri);
                    }
                }
                saved = true;
            } catch (Exception e) {
                Log.e("Playlist", "saveNewDBData - Exception: " + e);
            } finally {
                // All three databases are closed and the lock is released even when writing failed
                // partway.
                playlist.closeDB();
                playlist.closeDBUserAdd();
                playlist.closeDBServerAdd();
                playlist.removeDbLock();
            }
            // Only the main and user-add databases are reopened; the server-add database stays
            // closed after saving.
            playlist.openDB();
            playlist.openDBUserAdd();
            // If any step threw, changed stays true, so a later call writes everything again.
            playlist.changed = !saved;
        }
    }

    /**
     * Saves changed playlist data, then starts the launcher activity of the given package, passing
     * assignedSongName as an extra when it is not null.
     */
    public final void gotoOtherMusicApp(String packageName, String assignedSongName)
    {
        new StringBuilder("gotoOtherMusicApp - packageName: ").append(packageName).append(", assignedSongName: ").append(assignedSongName);

        if (navigating)
        {
            return;
        }

        navigating = true;

        PackageManager packageManager = context.getPackageManager();
        // Null when the package is not installed or has no launchable activity; then nothing is
        // saved or started.
        Intent localIntent = packageManager.getLaunchIntentForPackage(packageName);

        if (localIntent != null)
        {
            launching = true;

            // Changed playlist data is written before the other app takes the foreground.
            saveNewDbData();

            if (assignedSongName != null)
            {
                localIntent.putExtra("AssignedSongName", assignedSongName);
            }

            // FLAG_ACTIVITY_NEW_TASK is required because context is an application context, not an
            // Activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(localIntent);
        }

        // Cleared right after startActivity returns, so the guard only stops re-entry during this
        // call.
        navigating = false;
    }
}
