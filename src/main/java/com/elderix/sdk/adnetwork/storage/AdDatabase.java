/*
 * Owns the SDK's SQLite file at schema version 1 and gives each table its own load and save
 * methods. Every method is synchronized on the one helper, so callers on different threads take
 * turns. Profiles are keyed by an autoincrement id, campaigns by campaign id, daily stats by unit
 * and day, and play records by tag and rule. The campaign, stat and play-record saves replace a
 * row whose key already exists.
 */
package com.elderix.sdk.adnetwork.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.elderix.sdk.Logger;
import com.elderix.sdk.model.PlayRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's SQLite database: persistent ad profiles, campaign statuses, daily unit stats,
 * frequency-cap play records and the errors scripts report.
 */
public final class AdDatabase extends SQLiteOpenHelper {

    public AdDatabase(Context context) {
        // Takes the file name, no cursor factory and schema version 1. onCreate runs only when the
        // file does not exist yet.
        super(context, "i2w_ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each profile is one JSON text. Its id is the handle that insertProfile returns and
        // deleteProfile takes.
        db.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE campaign (campaign_id TEXT PRIMARY KEY, state INTEGER, reuse INTEGER, total_size INTEGER,"
                + " last_shown INTEGER, impressions INTEGER, clicks INTEGER, remaining INTEGER)");
        db.execSQL("CREATE TABLE daily_stat (unit_id INTEGER, date INTEGER, requests INTEGER, fills INTEGER,"
                + " PRIMARY KEY (unit_id, date))");
        // The (tag_id, rule_id) key keeps one row per rule of each frequency-cap tag.
        db.execSQL("CREATE TABLE play_record (tag_id TEXT, ad_id INTEGER, rule_id INTEGER, start_time INTEGER,"
                + " count INTEGER, max_count INTEGER, PRIMARY KEY (tag_id, rule_id))");
        // Error rows have no key; compact prunes them by time.
        db.execSQL("CREATE TABLE error (unit_id INTEGER, message TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a profile and returns its row id (-1 on failure). */
    public synchronized int insertProfile(String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // insert returns a long row id, or -1. The cast to int keeps -1 and small ids unchanged.
        return (int) getWritableDatabase().insert("profile", null, values);
    }

    public synchronized SparseArray<String> loadProfiles() {
        SparseArray<String> profiles = new SparseArray<String>();
        // Ordering by id returns profiles in insert order. The cursor is closed even if reading
        // throws.
        Cursor c = getReadableDatabase().query("profile", new String[] { "id", "json" }, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                profiles.put(c.getInt(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return profiles;
    }

    public synchronized void deleteProfile(int id) {
        getWritableDatabase().delete("profile", "id = ?", new String[] { String.valueOf(id) });
    }

    public synchronized List<CampaignStatus> loadCampaignStatuses() {
        List<CampaignStatus> list = new ArrayList<CampaignStatus>();
        Cursor c = getReadableDatabase().query("campaign", new String[] { "campaign_id", "state", "reuse", "total_size",
                "last_shown", "impressions", "clicks", "remaining" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                CampaignStatus s = new CampaignStatus();
                s.campaignId = c.getString(0);
                s.state = c.getInt(1);
                s.reuseCount = c.getInt(2);
                s.totalFileSize = c.getLong(3);
                s.lastShownTime = c.getLong(4);
                s.impressions = c.getInt(5);
                s.clicks = c.getInt(6);
                s.remainingImpressions = c.getInt(7);
                // Every status read back from this table is marked persistent.
                s.persistent = true;
                list.add(s);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void saveCampaignStatus(String campaignId, int state, int reuse, long totalSize, long lastShown,
                                                int impressions, int clicks, int remaining) {
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaignId);
        values.put("state", state);
        values.put("reuse", reuse);
        values.put("total_size", totalSize);
        values.put("last_shown", lastShown);
        values.put("impressions", impressions);
        values.put("clicks", clicks);
        values.put("remaining", remaining);
        // CONFLICT_REPLACE makes this an upsert on campaign_id: an existing row is deleted and the
        // new one is inserted with all eight values.
        getWritableDatabase().insertWithOnConflict("campaign", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void saveDailyStat(int unitId, long date, int requests, int fills) {
        ContentValues values = new ContentValues();
        values.put("unit_id", unitId);
        values.put("date", date);
        values.put("requests", requests);
        values.put("fills", fills);
        // Same upsert, keyed by unit and day, so saving a day again overwrites its counts rather
        // than adding to them.
        getWritableDatabase().insertWithOnConflict("daily_stat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteStatsBefore(long date) {
        // Removes every day strictly before the given one; a row dated exactly at date stays.
        getWritableDatabase().delete("daily_stat", "date < ?", new String[] { String.valueOf(date) });
    }

    public synchronized List<DailyStat> loadDailyStats() {
        List<DailyStat> list = new ArrayList<DailyStat>();
        Cursor c = getReadableDatabase().query("daily_stat", new String[] { "unit_id", "date", "requests", "fills" },
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                DailyStat s = new DailyStat();
                s.unitId = c.getInt(0);
                s.date = c.getLong(1);
                s.requestCount = c.getInt(2);
                s.fillCount = c.getInt(3);
                list.add(s);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Replaces the play records of a frequency-cap tag. */
    public synchronized void savePlayRecords(String tagId, List<PlayRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts run in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the tag keeps its
        // old records.
        db.beginTransaction();
        try {
            db.delete("play_record", "tag_id = ?", new String[] { tagId });
            for (PlayRecord r : records) {
                ContentValues values = new ContentValues();
                values.put("tag_id", tagId);
                values.put("ad_id", r.adId);
                values.put("rule_id", r.ruleId);
                values.put("start_time", r.startTime);
                values.put("count", r.count);
                values.put("max_count", r.maxCount);
                // If the list holds two records with the same rule id, only the later one is kept,
                // because of the (tag_id, rule_id) key.
                db.insertWithOnConflict("play_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<PlayRecord> loadPlayRecords(String tagId) {
        List<PlayRecord> list = new ArrayList<PlayRecord>();
        Cursor c = getReadableDatabase().query("play_record", new String[] { "ad_id", "rule_id", "start_time", "count",
                "max_count" }, "tag_id = ?", new String[] { tagId }, null, null, null);
        try {
            while (c.moveToNext()) {
                // Columns are read in the order ad_id, rule_id, start_time, count, max_count and
                // passed to the PlayRecord constructor in that same order.
                list.add(new PlayRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getInt(4)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void saveError(int unitId, String message) {
        ContentValues values = new ContentValues();
        values.put("unit_id", unitId);
        values.put("message", message);
        // Stamped in wall-clock ms, which is the clock compact compares against.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("error", null, values);
    }

    /** Drops error reports older than a week and reclaims the file space. */
    public synchronized void compact() {
        try {
            // 7 × 86400000 = 604800000 ms, so rows more than a week old by wall clock are removed.
            // VACUUM then rewrites the file to give back the freed pages.
            getWritableDatabase().delete("error", "time < ?", new String[] { String.valueOf(System.currentTimeMillis() - 7L * 86400000L) });
            getWritableDatabase().execSQL("VACUUM");
        } catch (Exception e) {
            // A failure of the delete or of VACUUM is logged and not passed to the caller.
            Logger.logError(e);
        }
    }

    public synchronized void clear() {
        // Empties every table without a transaction, so a failure part way leaves the earlier
        // tables already emptied.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("profile", null, null);
        db.delete("campaign", null, null);
        db.delete("daily_stat", null, null);
        db.delete("play_record", null, null);
        db.delete("error", null, null);
    }
}
