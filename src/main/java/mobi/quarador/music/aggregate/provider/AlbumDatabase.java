/*
 * Wraps one SQLite database named "album_database" that is reached through AlbumDatabaseHelper. It
 * can add album song rows to album_table and hand back every row as a cursor. open must be called
 * first, because insertAlbum and queryAlbums both use the db field that only open assigns.
 */
package mobi.quarador.music.aggregate.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public final class AlbumDatabase {

    private final Context context;
    private final AlbumDatabaseHelper helper;
    public SQLiteDatabase db;

    public AlbumDatabase(Context context) {
        this.context = context;
        helper = new AlbumDatabaseHelper(context, "album_database");
    }

    /**
     * If the writable open fails, the error is logged and a readable database is used instead. If
     * that second call also throws, the SQLiteException reaches the caller.
     */
    public void open() throws SQLiteException {
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException ex) {
            Log.e("AlbumDB", ex.getMessage());
            db = helper.getReadableDatabase();
        }
    }

    //返回新插入行的ID，失败时返回-1
    public long insertAlbum(String albumId, String songName, String localPath, int songId, int lyricId) {
        try {
            ContentValues values = new ContentValues();

            // The albumId argument is written to the album_name column.
            values.put("album_name", albumId);
            values.put("album_song_name", songName);
            values.put("album_song_path", localPath);
            // Rows added through this method always have album_is_from_my_music set to false.
            values.put("album_is_from_my_music", false);
            values.put("album_song_id", songId);
            values.put("album_lyric_id", lyricId);

            // A null second argument to insert means an empty values set is not turned into a
            // null-column row. Here values always holds six columns.
            return db.insert("album_table", null, values);
        } catch (SQLiteException ex) {
            Log.e("AlbumDB", ex.getMessage());
            return -1;
        }
    }

    public Cursor queryAlbums() {
        // Selects all columns of all rows with no filter or ordering. The caller gets an open
        // Cursor and is responsible for closing it.
        return db.query("album_table", null, null, null, null, null, null);
    }
}
