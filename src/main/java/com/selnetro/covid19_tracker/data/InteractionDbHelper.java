package com.selnetro.covid19_tracker.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * interaction_table holds one row per contact: id, key_string, contact_time_start and
 * contact_time_end (ms), in that column order, which ScannerService and the lists read by index.
 */
public class InteractionDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "interactions.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Rows are kept, counted and uploaded for this long, as ScannerService's purge does.
     */
    private static final long RECENT_WINDOW_MILLIS = 15L * 24 * 60 * 60 * 1000;
    /**
     * A key heard again within this time of a row's end extends that row. It is longer than the
     * 5 s contact check, so a steady contact stays one row.
     */
    public long contactDurationMillis = 60 * 1000;

    public InteractionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE interaction_table (id INTEGER PRIMARY KEY AUTOINCREMENT, key_string TEXT NOT NULL,"
                + " contact_time_start INTEGER NOT NULL, contact_time_end INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every row, in insertion order. The caller closes the cursor.
     */
    public Cursor getAllInteractions() {
        return getReadableDatabase().rawQuery("SELECT * FROM interaction_table", null);
    }

    /**
     * The number of distinct keys among the rows that ended within the last 15 days.
     */
    public int countRecentContacts() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(DISTINCT key_string) FROM interaction_table WHERE contact_time_end > ?",
                new String[]{String.valueOf(System.currentTimeMillis() - RECENT_WINDOW_MILLIS)});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
