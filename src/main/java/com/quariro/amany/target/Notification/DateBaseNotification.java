/*
 * Stores received push notifications in a local SQLite table, keyed by the user id that was saved
 * with each row. addNotification writes one row and getNotifications reads back all rows for one
 * user. The table is created the first time the database file is opened. Any raise of the version
 * number drops the table and recreates it, which discards every stored notification. Each method
 * obtains its own database handle from the helper.
 */
package com.quariro.amany.target.Notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quariro.amany.target.model.Notification;

import java.util.ArrayList;

public class DateBaseNotification extends SQLiteOpenHelper {

    /**
     * Name of the SQLite file. Together with the version below, it decides whether onCreate or
     * onUpgrade runs when the helper first opens the database.
     */
    private static String DATABASE_NAME = "ThekaDateBase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "Notification";
    private static final String KEY_USERID = "userID";

    /**
     * An AUTOINCREMENT primary key, so SQLite assigns the id and addNotification never supplies
     * one.
     */
    private static final String KEY_ID = "notificationID";
    private static final String KEY_TITLE = "notificationTitle";
    private static final String KEY_DESCRIPTION = "notificationDesc";

    public DateBaseNotification(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file does not exist yet. A table added later to
        // CREATE_TABLE_ITEMS would not reach existing installs unless the version is raised.
        db.execSQL(CREATE_TABLE_ITEMS);
    }

    /**
     * Runs when DATABASE_VERSION is greater than the stored version. Dropping the table first
     * avoids a "table already exists" error when onCreate runs again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);

        // Create tables again
        onCreate(db);
    }

    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE " + TABLE_ITEMS + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_USERID + " TEXT,"
            + KEY_TITLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT"
            + " );";

    public void addNotification(String userID, String notificationTitle, String notificationDesc) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERID, userID);
        values.put(KEY_TITLE, notificationTitle);
        values.put(KEY_DESCRIPTION, notificationDesc);

        // insert returns the new row id, or -1 when the insert fails. The connection is closed
        // before the result is logged.
        long insert = db.insert(TABLE_ITEMS, null, values);

        db.close(); // Closing database connection

        if (insert == -1) {
            Log.e("** insert", "failed");
        } else {
            Log.e("** insert", "done");

        }
    }

    public ArrayList<Notification> getNotifications(String userID) {

        ArrayList<Notification> notifications = new ArrayList<Notification>();

        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS + " WHERE " + KEY_USERID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The user id is bound through the ? placeholder rather than joined into the SQL text.
        // String.valueOf turns a null id into the text "null", which matches only rows stored with
        // that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty result, so no rows leave the list empty. The
            // do-while reads the first row before moveToNext is called.
            do {
                Notification notification = new Notification();

                notification.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                // The title column is placed in the model's address field, the same field
                // MyFCMService reads the title from.
                notification.setAddress(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                notification.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));

                notifications.add(notification);
            } while (cursor.moveToNext());
        }

        // Returns an empty list, never null, when the user has no rows.
        return notifications;
    }
}
