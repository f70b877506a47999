package com.selnetro.covid19_tracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.security.SecureRandom;

/**
 * Keeps this device's personal key. The key is made once at random, stored in personal_table and
 * read back from there on every later call, also after a restart.
 */
public class PersonalDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "personal.db";
    private static final int DATABASE_VERSION = 1;

    public PersonalDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE personal_table (id INTEGER PRIMARY KEY AUTOINCREMENT, personal_key TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns "TAG" followed by 16 hex digits. "TAG" plus the id fits one BLE advertisement with
     * manufacturer data, and the scanner accepts only keys with that prefix.
     */
    public synchronized String getPersonalKey() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT personal_key FROM personal_table ORDER BY id LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        byte[] id = new byte[8];
        new SecureRandom().nextBytes(id);
        StringBuilder key = new StringBuilder("TAG");
        for (byte b : id) {
            key.append(String.format("%02x", b));
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("personal_key", key.toString());
        db.insert("personal_table", null, contentValues);
        return key.toString();
    }
}
