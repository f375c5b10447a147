/*
 * Opens the named SQLite database at schema version 1 with the default cursor factory, and builds
 * album_table when the file is first created.
 */
package mobi.quarador.music.aggregate.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the album_table that AlbumDatabase reads and writes.
 */
final class AlbumDatabaseHelper extends SQLiteOpenHelper {

    AlbumDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("create table album_table (_id integer primary key autoincrement, album_name text, album_song_name text, "
                + "album_song_path text, album_is_from_my_music integer, album_song_id integer, album_lyric_id integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
