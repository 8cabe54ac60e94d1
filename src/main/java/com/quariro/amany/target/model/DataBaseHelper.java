/*
 * SQLite helper for users.db, schema version 1, with one users table keyed by CenterId.
 */
package com.quariro.amany.target.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the agents confirmed on this device (centre id, confirmation state, cash code).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context) {
        super(context, "users.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CenterId is the primary key, so there is at most one row per centre.
        db.execSQL("CREATE TABLE users (CenterId TEXT PRIMARY KEY, ReceivedMessage TEXT, CashCode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table together with its rows and then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS users");
        onCreate(db);
    }

    public void insertUser(String centerId, String receivedMessage, String cashCode) {
        ContentValues values = new ContentValues();
        values.put("CenterId", centerId);
        values.put("ReceivedMessage", receivedMessage);
        values.put("CashCode", cashCode);
        // CONFLICT_REPLACE turns a second insert with the same CenterId into a replacement of the
        // whole row, so the latest ReceivedMessage and CashCode win.
        getWritableDatabase().insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
