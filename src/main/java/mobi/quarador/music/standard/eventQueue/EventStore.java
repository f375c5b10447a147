/*
 * Keeps the event queue in a SQLite file with two tables: events stored as JSON text under
 * autoincrement ids, and named long values. Every method is synchronized on the helper, so threads
 * see inserts, reads and deletes one at a time. Because ids only grow, a caller can read a batch
 * with getEvents and later remove exactly that batch with deleteUpTo on the last id it read,
 * leaving newer events in place.
 */
package mobi.quarador.music.standard.eventQueue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The event queue's storage: events as JSON text under increasing ids, and a few long values
 * under names.
 */
final class EventStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "event_queue.db";
    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_VALUES = "store";

    private EventStore(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    static EventStore create(Context context) {
        // Using the application context keeps the helper from holding on to a short-lived context.
        return new EventStore(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops ids from being reused after deletes, which keeps the up-to-id reads
        // and deletes in insertion order.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VALUES + " (key TEXT PRIMARY KEY, value INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized long size() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_EVENTS);
    }

    /**
     * Returns the id of the stored event, or -1 when it could not be stored.
     */
    synchronized long insert(String event) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        return getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    synchronized void putValue(String key, long value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Replace on conflict turns a second put under the same key into an overwrite.
        getWritableDatabase().insertWithOnConflict(TABLE_VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    synchronized Long getValue(String key) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_VALUES, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            // Returns null, not zero, when the key was never stored.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    /**
     * The oldest events up to and including upToId, at most limit of them, each with its id under
     * "event_id".
     */
    synchronized List<JSONObject> getEvents(long upToId, long limit) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, new String[]{"id", "event"}, "id <= ?",
                new String[]{String.valueOf(upToId)}, null, null, "id ASC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // Text that is not valid JSON throws, and the partly filled list is dropped.
                JSONObject event = new JSONObject(cursor.getString(1));
                // This overwrites any event_id key already in the stored JSON.
                event.put("event_id", cursor.getLong(0));
                events.add(event);
            }
        }
        return events;
    }

    synchronized void deleteUpTo(long maxId) {
        // Inclusive, matching the id bound of getEvents.
        getWritableDatabase().delete(TABLE_EVENTS, "id <= ?", new String[]{String.valueOf(maxId)});
    }
}
